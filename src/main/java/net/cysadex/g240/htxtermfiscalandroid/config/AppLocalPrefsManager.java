/*
 * Builds the single app-wide LocalPrefsManager from the application context. It gives the manager
 * a LocalPreferences store and the shared remote config manager, then calls initPrefs.
 */
package net.cysadex.g240.htxtermfiscalandroid.config;

import android.content.Context;

import net.cysadex.g240.htxtermfiscalandroid.LocalPreferences;

public final class AppLocalPrefsManager extends LocalPrefsManager {

    // region Singleton

    private static AppLocalPrefsManager instance;

    public static AppLocalPrefsManager getInstance(Context context) {
        if (instance == null) {
            org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(null);

            AppLocalPrefsManager manager = new AppLocalPrefsManager(context.getApplicationContext());
            // Publishing the instance first matters: SharedRemoteConfigManager.getInstance calls
            // back into this method, and that nested call then returns this object instead of
            // recursing.
            instance = manager;

            manager.preferences = new LocalPreferences(manager.context_);
            manager.context = manager.context_;
            manager.remoteConfigManager = SharedRemoteConfigManager.getInstance(manager.context_);


            // initPrefs reads the context field, so it has to come after that field is set.
            manager.initPrefs();
            org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    private Context context_;

    private AppLocalPrefsManager(Context context) {
        this.context_ = context;
    }

    // endregion
}
