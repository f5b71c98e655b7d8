package net.cysadex.g240.htxtermfiscalandroid.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import net.cysadex.g240.htxtermfiscalandroid.LoginSupport;
import net.cysadex.g240.htxtermfiscalandroid.R;
import net.cysadex.g240.htxtermfiscalandroid.api.response.FechaCambioPasswordDto;
import net.cysadex.g240.htxtermfiscalandroid.config.AppLocalPrefsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotification;

@RunWith(RobolectricTestRunner.class)
public class TimeAlarmTest {

    @After
    public void tearDown() {
        LoginSupport.resetProcess();
    }

    @Test
    public void newPasswordChangeDateSetsTheReminderThatPostsTheNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long changed = System.currentTimeMillis();

        AppLocalPrefsManager.getInstance(app).saveFechaCambioPassword(new FechaCambioPasswordDto(changed));

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(
                (AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(changed + 29L * 24 * 60 * 60 * 1000, alarm.getTriggerAtMs());

        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        Notification reminder = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(888);
        ShadowNotification shadow = shadowOf(reminder);
        assertEquals(app.getString(R.string.recordatorio_titulo), shadow.getContentTitle().toString());
        assertEquals(app.getString(R.string.recordatorio_cambio_password), shadow.getContentText().toString());
    }
}
