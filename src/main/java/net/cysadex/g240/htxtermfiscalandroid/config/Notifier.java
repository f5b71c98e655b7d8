/*
 * Cancels all notifications this app has shown, using the context that SharedNotifier injects.
 */
package net.cysadex.g240.htxtermfiscalandroid.config;

import android.app.NotificationManager;
import android.content.Context;

public class Notifier {

    Context context;

    public final void cancelAllNotifications() {
        ((NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

}
