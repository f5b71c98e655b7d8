/*
 * Drives the login screen under Robolectric against a stubbed payment service, covering the
 * environment toggles, logging in, changing the password and opening a terminal. Each test gets
 * its own LorlavanSupport, started in setUp and stopped in tearDown. Most tests reach their screen
 * through its open, login or terminal helpers and then read the results from view ids.
 */
package net.cysadex.g240.htxtermfiscalandroid.lorlavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import es.lorlavan.paysys.Operative.VersionInfo;

import net.cysadex.g240.htxtermfiscalandroid.LoginSupport;
import net.cysadex.g240.htxtermfiscalandroid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.PaymentService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit builds a new test instance for each test method, so this support object and its state
     * never carry over from one test to the next.
     */
    private final LorlavanSupport app = new LorlavanSupport();

    @Before
    public void setUp() {
        app.start();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void togglesChooseOneEnvironment() {
        MainActivity main = app.open(MainActivity.class, null);
        // No toggle has been pressed yet, so the log level starts at 0, and each toggle then sets
        // its own level.
        assertEquals(0, VersionInfo.getLogLevel());

        main.findViewById(R.id.toggleButtonCCAL).performClick();
        assertEquals(3, VersionInfo.getLogLevel());
        // Pressing a second toggle moves the level from 3 to 2 and unchecks the other two toggles,
        // so one environment stays checked at a time.
        main.findViewById(R.id.toggleButtonProduccion).performClick();
        assertEquals(2, VersionInfo.getLogLevel());
        assertFalse(((ToggleButton) main.findViewById(R.id.toggleButtonCCAL)).isChecked());
        assertFalse(((ToggleButton) main.findViewById(R.id.toggleButtonDesarrollo)).isChecked());
    }

    @Test
    public void loginWithTheTypedUserListsItsTerminals() {
        ListView list = (ListView) app.login(PaymentService.USER, PaymentService.PASSWORD).findViewById(R.id.terminalList);

        assertEquals(2, list.getCount());
        // Robolectric builds the list rows only once populateItems runs, so getChildAt needs this
        // call first.
        shadowOf(list).populateItems();
        // Of the two terminals the stub returns for this user, row 0 shows the FUC and row 1 the
        // virtual terminal.
        assertEquals(PaymentService.FUC, ((TextView) list.getChildAt(0).findViewById(R.id.fuc)).getText().toString());
        assertEquals(PaymentService.VIRTUAL_TERMINAL,
                ((TextView) list.getChildAt(1).findViewById(R.id.terminal)).getText().toString());
    }

    @Test
    public void loginWithAWrongPasswordSaysKo() {
        ListView list = (ListView) app.login(PaymentService.USER, "Otra.1").findViewById(R.id.terminalList);

        // The wrong password gets the LOGIN KO toast and leaves the terminal list with zero rows.
        LorlavanSupport.toast("LOGIN KO");
        assertEquals(0, list.getCount());
    }

    @Test
    public void changedPasswordIsTheOneThatLogsIn() {
        MainActivity main = app.open(MainActivity.class, null);
        ((EditText) main.findViewById(R.id.user)).setText(PaymentService.USER);
        ((EditText) main.findViewById(R.id.pass)).setText(PaymentService.PASSWORD);
        ((EditText) main.findViewById(R.id.newpass)).setText("Nueva.2025");
        main.findViewById(R.id.changePass).performClick();
        // Waits for the confirmation alert, so the change is complete before the logins below.
        LoginSupport.idleUntil(() -> "Pass changed!".equals(String.valueOf(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        // The stub service kept the change, so the old password is now refused with LOGIN KO.
        app.login(PaymentService.USER, PaymentService.PASSWORD);
        LorlavanSupport.toast("LOGIN KO");
        // The new password logs in and lists both terminals, as the original one did before.
        ListView list = (ListView) app.login(PaymentService.USER, "Nueva.2025").findViewById(R.id.terminalList);
        assertEquals(2, list.getCount());
    }

    @Test
    public void tappingATerminalOpensItsOperations() {
        TerminalOperationsActivity operations = app.terminal(PaymentService.VIRTUAL_TERMINAL);

        assertEquals(PaymentService.FUC, ((TextView) operations.findViewById(R.id.fuc)).getText().toString());
        assertEquals(PaymentService.VIRTUAL_TERMINAL, ((TextView) operations.findViewById(R.id.terminal)).getText().toString());
    }
}
