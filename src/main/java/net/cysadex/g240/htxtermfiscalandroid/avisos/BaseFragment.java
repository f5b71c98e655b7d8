package net.cysadex.g240.htxtermfiscalandroid.avisos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import net.cysadex.g240.htxtermfiscalandroid.FragmentNavigator;

public class BaseFragment extends Fragment {
	
	public FragmentNavigator switchListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A failed cast is only logged, and switchListener then stays null. With no activity
		// attached, the cast also yields null.
		try {
			//Intentamos crear una referencia al activity, entre otras cosas para poder cambiar de fragment
			switchListener = (FragmentNavigator)getActivity();
        } catch (Exception e) {
            Log.e("BaseFragment", "Activity doesn´t implement FragmentSwitchListener");
        }
	}
}
