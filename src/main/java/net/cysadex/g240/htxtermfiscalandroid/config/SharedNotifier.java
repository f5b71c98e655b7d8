/*
 * Holds one app-wide Notifier and copies the application context into the inherited field that
 * cancelAllNotifications uses.
 */
package net.cysadex.g240.htxtermfiscalandroid.config;

import android.content.Context;

public final class SharedNotifier  extends Notifier {

    // region Singleton

    private static SharedNotifier instance;

    public static SharedNotifier getInstance(Context context) {
        if (instance == null) {
            org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier((org.androidannotations.api.view.OnViewChangedNotifier) null);
            // The application context is used rather than the caller's, so the long-lived instance
            // does not keep a caller's context alive.
            SharedNotifier manager = new SharedNotifier(context.getApplicationContext());
            instance = manager;

            // Without this copy the inherited context stays null, and cancelAllNotifications would
            // fail.
            manager.context = manager.context_;

            org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    private Context context_;

    private SharedNotifier(Context context) {
        this.context_ = context;
    }

    // endregion
}
