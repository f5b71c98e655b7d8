/*
 * Robolectric tests of the driver login screen, run against FiscalBackend, which setUp starts and
 * resets before each test. One test goes through LoginSupport.login, which returns the intent for
 * the next screen. The others build LoginActivity through submit, fill in the user and password,
 * and click the login button. The successful case then checks what the login left behind: a system
 * account with an auth token and automatic sync, the stored driver, language, clients, VAT rate
 * and payment data, and the device record the backend received. tearDown calls
 * LoginSupport.resetProcess after every test.
 */
package net.cysadex.g240.htxtermfiscalandroid.avisos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;

import net.cysadex.g240.htxtermfiscalandroid.LoginSupport;
import net.cysadex.g240.htxtermfiscalandroid.R;
import net.cysadex.g240.htxtermfiscalandroid.activities.LoginActivity;
import net.cysadex.g240.htxtermfiscalandroid.activities.MainFragmentActivity_;
import net.cysadex.g240.htxtermfiscalandroid.config.AppLocalPrefsManager;
import net.cysadex.g240.htxtermfiscalandroid.config.ClientesManager_;
import net.cysadex.g240.htxtermfiscalandroid.config.Language;
import net.cysadex.g240.htxtermfiscalandroid.config.SharedRemoteConfigManager;
import net.cysadex.g240.htxtermfiscalandroid.config.TaxistaDatabaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.FiscalBackend;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Account type the login registers its account under. The checks read only accounts of this
     * type, so finding none means the login did not get that far.
     */
    private static final String TYPE = "net.cysadex.g240.htxtermfiscalandroid";

    private FiscalBackend backend;
    private Application app;

    @Before
    public void setUp() {
        // setUp calls reset on the started backend, as TicketsSupport.start also does, so the
        // driver and device records read later start from the same state in every test.
        backend = FiscalBackend.start();
        backend.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        LoginSupport.resetProcess();
    }

    @Test
    public void knownDriverReachesHomeWithDataStored() {
        // login returns the intent that the login screen started, not an activity; its component
        // tells which screen comes next.
        Intent next = LoginSupport.login(FiscalBackend.USER, FiscalBackend.PASSWORD);

        assertEquals(MainFragmentActivity_.class.getName(), next.getComponent().getClassName());
        // Index 0 requires the successful login to have created at least one account of TYPE; the
        // next line checks that it carries the typed user.
        Account account = AccountManager.get(app).getAccountsByType(TYPE)[0];
        assertEquals(FiscalBackend.USER, account.name);
        // peekAuthToken returns only a token already cached under the type "android" and does not
        // ask the backend, so a non-null value means the login stored one.
        assertNotNull(AccountManager.get(app).peekAuthToken(account, "android"));
        assertTrue(ContentResolver.getSyncAutomatically(account,
                "net.cysadex.g240.htxtermfiscalandroid.sync.provider.authority"));
        assertEquals("12345678Z", TaxistaDatabaseManager.getInstance(app).getTaxista().getNiftax());
        assertEquals(Language.es, AppLocalPrefsManager.getInstance(app).getLanguage());
        assertEquals(2, ClientesManager_.getInstance(app).getAllClientes().size());
        assertEquals(new BigDecimal("0.10"), SharedRemoteConfigManager.getInstance(app).getVatRate());
        assertEquals("pinpad1234", AppLocalPrefsManager.getInstance(app).loadDatosPago().getUsuario());
        // The backend holds the device record this login registered for the user, with the plataf
        // field set to Android.
        assertEquals("Android", backend.dispositivo(FiscalBackend.USER).get("plataf"));

        // The home activity is built from the login's intent, so it gets the same extras. Its user
        // view may be attached only later, so the test waits for it before reading the name.
        MainFragmentActivity_ home = Robolectric.buildActivity(MainFragmentActivity_.class, next).setup().get();
        LoginSupport.idleUntil(() -> home.findViewById(R.id.homeUsuario) != null);
        assertEquals("Jon Etxeberria Garcia", ((TextView) home.findViewById(R.id.homeUsuario)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsBackendMessageAndKeepsForm() {
        // A wrong password is answered only after the backend replies, so the test waits for a
        // toast before reading it.
        LoginActivity login = submit(FiscalBackend.USER, "incorrecta");
        LoginSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        // The expected text is the backend's message as it was sent, two languages joined by a
        // dash line, not a string from the app's resources.
        assertEquals("Erabiltzailea edo pasahitza okerra\n-\nUsuario o contraseña incorrectos",
                ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginLayout).getVisibility());
        assertFalse(login.isFinishing());
        // Finding no account of TYPE shows that the failed login stored nothing in AccountManager.
        assertEquals(0, AccountManager.get(app).getAccountsByType(TYPE).length);
    }

    @Test
    public void emptyPasswordShowsRequiredMessage() {
        // The error is read straight after the click with no wait, so it must be set while the
        // click is being handled, before any request.
        LoginActivity login = submit(FiscalBackend.USER, "");

        assertEquals(app.getString(R.string.campo_obligatorio),
                ((EditText) login.findViewById(R.id.loginPass)).getError().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginLayout).getVisibility());
    }

    @Test
    public void offlineShowsNoInternet() {
        // Clearing the active network makes the app's connectivity check see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LoginActivity login = submit(FiscalBackend.USER, FiscalBackend.PASSWORD);

        // The offline case shows a toast from the app's resources and leaves the password field
        // without an error, unlike the empty-password case.
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertNull(((EditText) login.findViewById(R.id.loginPass)).getError());
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginLayout).getVisibility());
    }

    /**
     * Builds a fresh LoginActivity through its whole lifecycle, types both fields and clicks
     * login. It returns at once, so a caller that expects a backend reply must wait for it.
     */
    private LoginActivity submit(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginNombre)).setText(user);
        ((EditText) login.findViewById(R.id.loginPass)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }
}
