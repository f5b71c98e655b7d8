/*
 * Hosts the login screen. It locks orientation to landscape on tablets and to portrait otherwise,
 * following the local preferences, sets the shared frame layout and places a LoginFragment_ in
 * content_frame.
 */
package net.cysadex.g240.htxtermfiscalandroid.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import net.cysadex.g240.htxtermfiscalandroid.R;
import net.cysadex.g240.htxtermfiscalandroid.config.AppLocalPrefsManager;
import net.cysadex.g240.htxtermfiscalandroid.config.LocalPrefsManager;
import net.cysadex.g240.htxtermfiscalandroid.avisos.LoginFragment_;

public class LoginActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocalPrefsManager local = AppLocalPrefsManager.getInstance(this);
        if (local.isTablet()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.main_fragment_activity);

        // This runs only on first creation. After recreation the fragment manager restores the
        // existing fragment, so a second copy is not built.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, LoginFragment_.builder().build()).commit();
        }

    }
}
