/*
 * Robolectric tests of the driver's profile screen, opened from the home screen through
 * TicketsSupport after a real login. The save test edits fields and saves. It then checks where
 * the data must arrive: the backend's driver record, the local driver database, the stored payment
 * data, and an alarm set from the pinpad password change time. The validation test checks that a
 * short phone number blocks both the remote and the local save. The language test checks that
 * choosing a language recreates the screen in that language. setUp sets a system property before
 * starting, and tearDown clears it after stopping.
 */
package net.cysadex.g240.htxtermfiscalandroid.avisos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Map;

import net.cysadex.g240.htxtermfiscalandroid.R;
import net.cysadex.g240.htxtermfiscalandroid.LoginSupport;
import net.cysadex.g240.htxtermfiscalandroid.config.AppLocalPrefsManager;
import net.cysadex.g240.htxtermfiscalandroid.config.Language;
import net.cysadex.g240.htxtermfiscalandroid.config.TaxistaDatabaseManager;
import net.cysadex.g240.htxtermfiscalandroid.model.TaxistaLocal;
import net.cysadex.g240.htxtermfiscalandroid.utils.TimeAlarm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import stubs.FiscalBackend;

@RunWith(RobolectricTestRunner.class)
public class PerfilFragmentTest {

    /**
     * Milliseconds in a day, 24 × 60 × 60 × 1000 = 86,400,000, used to express the reminder
     * offset.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final TicketsSupport home = new TicketsSupport();
    private PerfilFragment perfil;

    @Before
    public void setUp() {
        // Spinners report a selection at layout, as on a device, not again inside setSelection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // start logs in and waits for home. The tap opens the profile, and top waits until
        // PerfilFragment sits on content_frame with its view; it is kept in perfil so the language
        // test can compare against it.
        home.start();
        home.tap(R.id.homeMiPerfilButton);
        perfil = home.top(PerfilFragment.class);
    }

    @After
    public void tearDown() {
        home.stop();
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void saveSendsDriverAndPaymentDataSchedulesTheReminderAndReturnsHome() {
        assertEquals("12345678Z", home.text(R.id.miPerfilNif));
        assertEquals("pinpad1234", home.text(R.id.miPerfilUsuarioPinpad));
        home.type(R.id.miPerfilLicencia, "L-0999");
        home.type(R.id.miPerfilTelefono, "944000111");
        ((Spinner) home.view(R.id.miPerfilTarifa)).setSelection(1);
        home.type(R.id.miPerfilContrasenaPinpad, "nuevapass");
        // Time read before saving. The stored password-change time must be at or after it.
        long before = System.currentTimeMillis();

        home.tap(R.id.miPerfilGuardarButton);
        // Saving returns to home. Waiting for HomeFragment lets the test go on only once the
        // screen has switched back.
        home.top(HomeFragment.class);

        assertEquals(home.main.getString(R.string.perfil_guardado), ShadowToast.getTextOfLatestToast());
        // The backend from FiscalBackend.start() supplies the driver record it holds for the user,
        // with the fields sent on save.
        Map<String, Object> sent = FiscalBackend.start().taxista(FiscalBackend.USER);
        assertEquals("L-0999", sent.get("licenc"));
        assertEquals("944000111", sent.get("tfntax"));
        assertEquals(2, sent.get("tiptar"));
        TaxistaLocal stored = TaxistaDatabaseManager.getInstance(home.main).getTaxista();
        assertEquals("L-0999", stored.getLicenc());
        long changed = AppLocalPrefsManager.getInstance(home.main).loadDatosPago().getFechaCambioPassword();
        assertEquals("nuevapass", AppLocalPrefsManager.getInstance(home.main).loadDatosPago().getPasswd());
        assertTrue(changed >= before);
        // The next scheduled alarm fires 29 days after the recorded change. For a change at time
        // t, the trigger is t + 29 × 86,400,000 = t + 2,505,600,000 ms.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(
                (AlarmManager) home.main.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(changed + 29 * DAY, alarm.getTriggerAtMs());
        assertEquals(TimeAlarm.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void shortPhoneIsRejectedAndNothingIsSent() {
        // Four digits are too short. The values checked after the tap are the phone stored at
        // login, 944123456, which shows that nothing was overwritten.
        home.type(R.id.miPerfilTelefono, "9441");

        home.tap(R.id.miPerfilGuardarButton);

        assertEquals(home.main.getString(R.string.validacion_telefono),
                ((EditText) home.view(R.id.miPerfilTelefono)).getError().toString());
        assertEquals("944123456", FiscalBackend.start().taxista(FiscalBackend.USER).get("tfntax"));
        assertEquals("944123456", TaxistaDatabaseManager.getInstance(home.main).getTaxista().getTfntax());
    }

    @Test
    public void choosingALanguageAppliesItAtOnce() {
        ((Spinner) home.view(R.id.miPerfilIdioma)).setSelection(Language.eu.getCode());
        // The language change replaces the profile screen. The wait ends once content_frame holds
        // a fragment other than the old one.
        LoginSupport.idleUntil(() -> home.main.getSupportFragmentManager().findFragmentById(R.id.content_frame) != perfil);
        PerfilFragment reopened = home.top(PerfilFragment.class);

        assertNotSame(perfil, reopened);
        assertEquals(Language.eu, AppLocalPrefsManager.getInstance(home.main).getLanguage());
        // The activity's resources now use the eu locale, so the Datuak label is the eu text.
        assertEquals("eu", home.main.getResources().getConfiguration().locale.getLanguage());
        assertEquals("Datuak", home.text(R.id.miPerfilDatos));
    }
}
