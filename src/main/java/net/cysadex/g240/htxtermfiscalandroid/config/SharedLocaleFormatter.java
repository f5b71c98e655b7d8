/*
 * Holds one app-wide LocaleFormatter. Its formatters are built entirely in the superclass
 * constructor, so the only setup here is storing the application context.
 */
package net.cysadex.g240.htxtermfiscalandroid.config;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SharedLocaleFormatter extends LocaleFormatter {


    // region Singleton

    private static SharedLocaleFormatter instance;

    public static SharedLocaleFormatter getInstance(Context context) {
        if (instance == null) {
            // As in the other shared managers, the view-change notifier is set to null during
            // construction and restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier((OnViewChangedNotifier) null);
            instance = new SharedLocaleFormatter(context.getApplicationContext());

            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    private Context context;

    private SharedLocaleFormatter(Context context) {
        this.context = context;
    }

    // endregion
}
