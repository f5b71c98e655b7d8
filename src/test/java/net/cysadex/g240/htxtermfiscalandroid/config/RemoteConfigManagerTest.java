/*
 * Tests the date checks RemoteConfigManager makes before numbering tickets. It fixes Joda's clock
 * and writes the server control date into RemoteConfigPreferences. One test covers
 * isDeviceDateCorrect, and the other covers isNextInvoiceNumberValid against the stored year and
 * the server year. tearDown restores the system clock and resets process state.
 */
package net.cysadex.g240.htxtermfiscalandroid.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import net.cysadex.g240.htxtermfiscalandroid.LoginSupport;
import net.cysadex.g240.htxtermfiscalandroid.RemoteConfigPreferences;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The fiscal-year rules that guard ticket numbering. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigManagerTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * config comes from SharedRemoteConfigManager for the application context and is the object
     * both tests query.
     */
    private final RemoteConfigManager config = SharedRemoteConfigManager.getInstance(app);

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
        LoginSupport.resetProcess();
    }

    @Test
    public void deviceYearMayBeOneAheadOfTheServerOnlyInJanuary() {
        // With the control date at 0, even a device date years ahead is accepted.
        serverDate(0L);
        assertTrue(deviceAt(new DateTime(2031, 6, 1, 12, 0)));
        // With the server in December of year Y, a date in Y passes and January of Y+1 passes.
        // February of Y+1 fails, Y+2 fails, and a date in Y−1 fails.
        serverDate(new DateTime(2024, 12, 20, 12, 0).getMillis());
        assertTrue(deviceAt(new DateTime(2024, 3, 1, 12, 0)));
        assertTrue(deviceAt(new DateTime(2025, 1, 31, 12, 0)));
        assertFalse(deviceAt(new DateTime(2025, 2, 1, 12, 0)));
        assertFalse(deviceAt(new DateTime(2026, 1, 10, 12, 0)));
        assertFalse(deviceAt(new DateTime(2023, 12, 31, 12, 0)));
    }

    @Test
    public void newYearCodeIsTheOneAfterTheStoredAndServerYearWhileACounterIsInUse() {
        serverDate(new DateTime(2024, 12, 20, 12, 0).getMillis());
        LocalPrefsManager prefs = AppLocalPrefsManager.getInstance(app);
        // With the server in year Y and a last rectified number set: a stored year of 0 accepts
        // only Y+1, and a stored Y−1 accepts neither. After storing Y and calling resetCounters,
        // Y+1 is refused.
        config.setLastRectifiedServiceNumber(1);
        prefs.setStoredInt(0);
        assertTrue(config.isNextInvoiceNumberValid(2025));
        assertFalse(config.isNextInvoiceNumberValid(2024));
        prefs.setStoredInt(2023);
        assertFalse(config.isNextInvoiceNumberValid(2025));
        assertFalse(config.isNextInvoiceNumberValid(2024));
        prefs.setStoredInt(2024);
        config.resetCounters();
        assertFalse(config.isNextInvoiceNumberValid(2025));
    }

    private void serverDate(long millis) {
        new RemoteConfigPreferences(app).getServerControlDate().put(millis);
    }

    private boolean deviceAt(DateTime now) {
        // Fixing Joda's clock makes the manager see now as the device time.
        DateTimeUtils.setCurrentMillisFixed(now.getMillis());
        return config.isDeviceDateCorrect();
    }
}
