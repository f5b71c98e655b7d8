/*
 * Sets a one-shot wakeup alarm 29 days after a password change time. When it fires, it sends a
 * broadcast to TimeAlarm.
 */
package net.cysadex.g240.htxtermfiscalandroid.config;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import net.cysadex.g240.htxtermfiscalandroid.utils.TimeAlarm;

public final class RenewalAlarmScheduler {

    public static void scheduleAlarm(long fechaCambioPasswordMilis, Context contextParam)
    {


        // One day is 86,400,000 ms, so 29 days add 2,505,600,000 ms to the change time.
        long diasMillis= 1000l*60l*60l*24l;
        long fechaAlarmaMillis = fechaCambioPasswordMilis + diasMillis*29l;

        Log.i("RECORDATORIO","RECORDATORIO createScheduledNotification" + fechaAlarmaMillis);


        AlarmManager alarmManager =
                (AlarmManager) contextParam.getSystemService(Context.ALARM_SERVICE);
        Intent bootIntent = new Intent(contextParam, TimeAlarm.class);

        // RTC_WAKEUP wakes the device at that wall-clock time, and a time already past fires at
        // once. The fixed request code and the same intent give the same PendingIntent each time,
        // so a new call replaces any earlier pending alarm instead of adding one.
        alarmManager.set(
                AlarmManager.RTC_WAKEUP,
                fechaAlarmaMillis,
                PendingIntent.getBroadcast(
                        contextParam.getApplicationContext(),
                        888,
                        bootIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                )
        );
    }
}
