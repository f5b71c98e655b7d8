/*
 * Base for list screens: package-visible repository, notifier and list fields filled by
 * subclasses, and closing through the activity's back stack.
 */
package net.cysadex.g240.htxtermfiscalandroid.avisos;

import android.widget.ListView;

import net.cysadex.g240.htxtermfiscalandroid.config.AvisosManager;
import net.cysadex.g240.htxtermfiscalandroid.config.Notifier;

public class BaseListFragment extends BaseFragment {

	AvisosManager avisoRepository;
	
	Notifier session;	
	
	ListView listView;

	final void closeFragment() {
		getActivity().getSupportFragmentManager().popBackStack();
	}
	
}
