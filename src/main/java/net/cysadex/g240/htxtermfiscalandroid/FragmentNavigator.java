/*
 * Contract for navigating to a Screen by attaching either a fragment or an activity.
 */
package net.cysadex.g240.htxtermfiscalandroid;

import android.support.v4.app.Fragment;

import net.cysadex.g240.htxtermfiscalandroid.activities.Screen;

public interface FragmentNavigator {
	
	public void attachFragment(Fragment fragment, Screen screen);
	
	public abstract void attachActivity(Screen screen);

}
