/*
 * Broadcast receiver that posts a reminder notification with the default notification sound each
 * time it fires. Tapping the notification opens the main activity and dismisses it.
 */
package net.cysadex.g240.htxtermfiscalandroid.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import net.cysadex.g240.htxtermfiscalandroid.R;
import net.cysadex.g240.htxtermfiscalandroid.activities.MainFragmentActivity_;

/**
 * Fired by the alarm RenewalAlarmScheduler sets 29 days after the last pinpad password change:
 * posts the reminder to change that password.
 */
public final class TimeAlarm extends BroadcastReceiver {

	/**
	 * Runs on the main thread and only builds and posts the notification, so it returns quickly.
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) {
		Log.i("RECORDATORIO", "RECORDATORIO TimeAlarm onReceive");

		// The fixed notification id 888 used below means a new reminder replaces one still on
		// screen instead of adding another.
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_stat_logo_bn_transparente)
				.setContentTitle(context.getString(R.string.recordatorio_titulo))
				.setContentText(context.getString(R.string.recordatorio_cambio_password))
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0,
						new Intent(context, MainFragmentActivity_.class), 0));

		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(888, builder.getNotification());
	}
}
