/*
 * Builds the single app-wide RemoteConfigManager. It gives the manager a RemoteConfigPreferences
 * store, the shared local prefs manager and the session notifier, all built from the application
 * context.
 */
package net.cysadex.g240.htxtermfiscalandroid.config;

import android.content.Context;

import net.cysadex.g240.htxtermfiscalandroid.RemoteConfigPreferences;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SharedRemoteConfigManager extends RemoteConfigManager {
    // region Singleton

    private static SharedRemoteConfigManager instance;

    public static SharedRemoteConfigManager getInstance(Context context) {
        if (instance == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier((OnViewChangedNotifier) null);
            SharedRemoteConfigManager manager = new SharedRemoteConfigManager(context.getApplicationContext());
            // The instance is published before AppLocalPrefsManager.getInstance runs. That call
            // asks for this singleton in turn, and receives this object rather than starting
            // another build.
            instance = manager;

            // The store is created before the cross-singleton lookups, so reads through it work as
            // soon as those lookups return this instance.
            manager.configStore = new RemoteConfigPreferences(manager.context_);
            manager.context = manager.context_;
            manager.prefs = AppLocalPrefsManager.getInstance(manager.context_);
            manager.sessionManager = MainThreadActualizacionesNotifier.getInstance(manager.context_);

            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    private Context context_;

    private SharedRemoteConfigManager(Context context) {
        this.context_ = context;
    }

    // endregion
}
