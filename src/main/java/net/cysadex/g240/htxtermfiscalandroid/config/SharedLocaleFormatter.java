package net.cysadex.g240.htxtermfiscalandroid.config;

import android.content.Context;

public final class SharedLocaleFormatter extends LocaleFormatter {


    // region Singleton

    private static SharedLocaleFormatter instance;

    /**
     * Keeps only the application context so the static instance never holds an Activity. The
     * formats themselves do not use it.
     */
    public static SharedLocaleFormatter getInstance(Context context) {
        if (instance == null) {
            org.a.a.c.c previousNotifier = org.a.a.c.c.a((org.a.a.c.c) null);
            instance = new SharedLocaleFormatter(context.getApplicationContext());

            org.a.a.c.c.a(previousNotifier);
        }
        return instance;
    }

    private Context context;

    private SharedLocaleFormatter(Context context) {
        this.context = context;
    }

    // endregion
}
