/*
 * Tests the home screen after a real login against the fiscal backend stub. It checks the header
 * data, the buttons that open other screens, sync now, and sign out. open() logs in, runs the
 * test's own setup against the logged-in state, then builds the main activity from the intent the
 * login produced and waits for the home fragment. Sync and sign-out tests change backend state
 * after opening (profile data, clock offset, a reset) and wait for the app's background work to
 * end before checking the account, local databases and preferences.
 */
package net.cysadex.g240.htxtermfiscalandroid.avisos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.cysadex.g240.htxtermfiscalandroid.LoginSupport;
import net.cysadex.g240.htxtermfiscalandroid.R;
import net.cysadex.g240.htxtermfiscalandroid.activities.LoginActivity;
import net.cysadex.g240.htxtermfiscalandroid.activities.MainFragmentActivity_;
import net.cysadex.g240.htxtermfiscalandroid.api.ApiAccount;
import net.cysadex.g240.htxtermfiscalandroid.api.exception.ApiException;
import net.cysadex.g240.htxtermfiscalandroid.config.AccountSyncManager;
import net.cysadex.g240.htxtermfiscalandroid.config.AvisosDatabaseManager;
import net.cysadex.g240.htxtermfiscalandroid.config.FacturasManagerSingleton;
import net.cysadex.g240.htxtermfiscalandroid.config.TaxistaDatabaseManager;
import net.cysadex.g240.htxtermfiscalandroid.model.FacturaLocal;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.springframework.http.HttpStatus;

import stubs.FiscalBackend;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Account type used to look up the app's account in AccountManager.
     */
    private static final String TYPE = "net.cysadex.g240.htxtermfiscalandroid";

    private final TicketsSupport home = new TicketsSupport();
    private FiscalBackend backend;

    @Before
    public void setUp() {
        // Spinners report a selection at layout, as on a device, not again inside setSelection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Reset before each test so the backend starts without invoices or profile changes from
        // earlier tests.
        backend = FiscalBackend.start();
        backend.reset();
    }

    /** Logs in, runs what the test needs done before, then opens the home screen login leads to. */
    private void open(Runnable before) {
        // The intent is what the login screen would start next; the home activity is built from it
        // so it starts the way it does after a real login.
        Intent next = LoginSupport.login(FiscalBackend.USER, FiscalBackend.PASSWORD);
        // Runs after login but before the home screen exists, so anything it syncs is already on
        // hand when home first draws.
        before.run();
        home.controller = Robolectric.buildActivity(MainFragmentActivity_.class, next).setup();
        home.main = home.controller.get();
        home.top(HomeFragment.class);
    }

    @After
    public void tearDown() {
        home.stop();
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void homeShowsDriverDateVersionAndUnreadIconAndOpensItsScreens() {
        // Notices are synced before home opens, so the unread icon is visible from the start.
        open(() -> AccountSyncManager.getInstance(RuntimeEnvironment.getApplication()).syncAvisos());

        assertEquals("Jon Etxeberria Garcia", home.text(R.id.homeUsuario));
        assertTrue(home.text(R.id.homeFecha).startsWith(new DateTime().toString("dd/MM/yyyy")));
        assertEquals("1.0", home.text(R.id.homeVersionName));
        assertEquals(View.VISIBLE, home.view(R.id.homeIconoNotificacion).getVisibility());

        int[] buttons = { R.id.homeMiPerfilButton, R.id.homeGestionarTickets, R.id.homeEmitirTicket, R.id.homeAvisosButton };
        List<Class<? extends Fragment>> screens = Arrays.asList(PerfilFragment.class, TicketsSesionFragment.class,
                EmitirFacturaFragment_.class, AvisosFragment.class);
        for (int i = 0; i < buttons.length; i++) {
            home.tap(buttons[i]);
            home.top(screens.get(i));
            // Popping the back stack returns to home before the next button is tried.
            home.main.getSupportFragmentManager().popBackStack();
            home.top(HomeFragment.class);
        }
    }

    @Test
    public void syncNowSendsInvoicesAndRefreshesProfileOnHome() {
        open(() -> { });
        FacturasManagerSingleton.getInstance(home.main).createFactura(factura(new Date()));
        // The name is changed on the backend only, so the new name on home shows the profile was
        // fetched again.
        backend.taxista(FiscalBackend.USER).put("nombreCompleto", "Jon Etxeberria Berria");

        home.tap(R.id.homeSyncButton);
        LoginSupport.idleUntil(() -> home.top(HomeFragment.class) != null
                && "Jon Etxeberria Berria".equals(home.text(R.id.homeUsuario)));

        // The invoice made after login reaches the backend and is removed locally, and the synced
        // notice shows as one unread item.
        assertEquals(1, backend.facturas(FiscalBackend.USER).size());
        assertTrue(FacturasManagerSingleton.getInstance(home.main).getAllFacturas().isEmpty());
        assertEquals("Jon Etxeberria Berria", TaxistaDatabaseManager.getInstance(home.main).getTaxista().getNombreCompleto());
        assertEquals(1, AvisosDatabaseManager.getInstance(home.main).getAvisosNoLeidos().size());
        assertEquals(View.VISIBLE, home.view(R.id.homeIconoNotificacion).getVisibility());
    }

    @Test
    public void syncNowWithTheClockFarFromTheServerShowsTheWarning() {
        open(() -> { });
        // Ten minutes (600000 ms) of server clock offset; the test expects the anti-fraud warning
        // after the progress dialog closes.
        backend.setClockOffset(10 * 60 * 1000);

        home.tap(R.id.homeSyncButton);
        LoginSupport.idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.main.getString(R.string.aviso_antifraude), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void syncNowWithAnExpiredSessionRemovesTheAccountAndOpensLogin() {
        open(() -> { });
        // The backend is reset after login; the test expects the next sync to remove the account
        // and send the app to the login screen.
        backend.reset();

        home.tap(R.id.homeSyncButton);
        LoginSupport.idleUntil(home.main::isFinishing);

        assertEquals(0, AccountManager.get(home.main).getAccountsByType(TYPE).length);
        Intent next = shadowOf(home.main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void signOutSendsInvoicesLogsOutAndWipesTheDevice() {
        open(() -> AccountSyncManager.getInstance(RuntimeEnvironment.getApplication()).syncAvisos());
        FacturasManagerSingleton.getInstance(home.main).createFactura(factura(new Date()));
        AccountManager accounts = AccountManager.get(home.main);
        // The token is read before sign out so the backend can later be checked to refuse it.
        String token = accounts.peekAuthToken(accounts.getAccountsByType(TYPE)[0], "android");

        home.tap(R.id.homeLogOutButton);
        LoginSupport.idleUntil(home.main::isFinishing);

        assertEquals(1, backend.facturas(FiscalBackend.USER).size());
        assertEquals(0, AccountManager.get(home.main).getAccountsByType(TYPE).length);
        assertEquals(null, TaxistaDatabaseManager.getInstance(home.main).getTaxista());
        assertTrue(FacturasManagerSingleton.getInstance(home.main).getAllFacturas().isEmpty());
        assertTrue(AvisosDatabaseManager.getInstance(home.main).getAllAvisos().isEmpty());
        // Sign out also empties the RemoteConfig preferences along with the driver, invoice and
        // notice data.
        assertTrue(home.main.getSharedPreferences("RemoteConfig", Context.MODE_PRIVATE).getAll().isEmpty());
        try {
            // Calling the backend with the old token must fail with 401; reaching the next line
            // means the token still works.
            new ApiAccount(home.main, token).obtenerDatosTaxista();
            fail("the backend still takes the token");
        } catch (ApiException e) {
            assertEquals(HttpStatus.UNAUTHORIZED, e.getStatus());
        }
        Intent next = shadowOf(home.main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void signOutKeepsTheSessionWhileInvoicesAreNotAccepted() {
        open(() -> { });
        FacturasManagerSingleton.getInstance(home.main).createFactura(factura(new Date()));
        // With the backend reset after login, sending the pending invoice fails, and sign out
        // keeps the account, the invoice and the driver data.
        backend.reset();

        home.tap(R.id.homeLogOutButton);
        LoginSupport.idleUntil(() -> home.main.getString(R.string.mensaje_error_inesperado)
                .equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(1, AccountManager.get(home.main).getAccountsByType(TYPE).length);
        assertEquals(1, FacturasManagerSingleton.getInstance(home.main).getAllFacturas().size());
        assertEquals("12345678Z", TaxistaDatabaseManager.getInstance(home.main).getTaxista().getNiftax());
        assertTrue(!home.main.isFinishing());
    }

    /** A cash ticket of 10 EUR, series "1", issued at the given time. */
    static FacturaLocal factura(Date fecemi) {
        // Base 9.09 plus VAT 0.91 makes the 10.00 total; issue and second date are both set to
        // fecemi, and the year is the current one from Calendar.
        return new FacturaLocal(1234L, Calendar.getInstance().get(Calendar.YEAR), "1", 1, null, null, (short) 0,
                (short) 0, null, 1, 1, "TX", null, null, null, "Origen", "Destino", new BigDecimal("9.09"),
                new BigDecimal("10.00"), BigDecimal.ZERO, BigDecimal.ZERO, new BigDecimal("0.91"), BigDecimal.ZERO,
                fecemi, fecemi, null, null, null, null);
    }
}
