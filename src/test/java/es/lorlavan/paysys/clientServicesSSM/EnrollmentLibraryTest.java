/*
 * Checks EnrollmentLibrary login and password change against PaymentService, plus the masking in
 * TerminalLoginResponse.describe. The host is reset both before and after each test, and the reset
 * after covers the test that changes the password. Logins here go straight through
 * EnrollmentLibrary, except where PaysysTestSupport.login is used to enrol first.
 */
package es.lorlavan.paysys.clientServicesSSM;

import android.app.Application;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.data.ConnectionData;
import es.lorlavan.paysys.Operative.data.LoginData;
import es.lorlavan.paysys.PaysysTestSupport;
import stubs.PaymentService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EnrollmentLibraryTest {

    private Context context;

    @Before
    public void setUp() {
        PaymentService.start().reset();
        context = PaysysTestSupport.setUp();
    }

    @After
    public void tearDown() {
        PaymentService.start().reset();
    }

    @Test
    public void loginEnrolsFirstAndReturnsTheUsersTerminalsWithTheirKeyAndSession() {
        // The first login of this user also enrols it; the first terminal of the first merchant
        // must be of type 2 and carry a session, and the merchant must have two terminals.
        LoginSsmResponse login = EnrollmentLibrary.login(new LoginData(context, "taxi01", PaymentService.PASSWORD));

        assertEquals(0, login.getCode().intValue());
        RedCLSTerminalData pinPad = login.getMerchants().get(0).getTerminals().get(0);
        assertEquals(PaymentService.FUC, pinPad.getFuc());
        assertEquals(2, pinPad.getType());
        assertNotNull(pinPad.getUser().getJsession());
        assertEquals(2, login.getMerchants().get(0).getTerminals().size());
    }

    @Test
    public void wrongPasswordIsRefusedOnceEnrolled() {
        // Logs in once with the right password, so the wrong password is tried against a user that
        // is already enrolled.
        PaysysTestSupport.login(context, PaymentService.USER, PaymentService.PASSWORD, PaymentService.FUC, "1");

        LoginSsmResponse login = EnrollmentLibrary.login(new LoginData(context, PaymentService.USER, "wrong"));

        assertEquals(PaymentService.WRONG_PASSWORD, login.getCode().intValue());
    }

    @Test
    public void changePasswordTakesTheNewPasswordForTheNextLogin() {
        // After the change, the old password must give the wrong-password code and the new one
        // must log in.
        TerminalIdResponse change = EnrollmentLibrary.changePassword(
                new ConnectionData(context, PaymentService.USER, PaymentService.PASSWORD, "Nueva.2025"));

        assertEquals(change.getDescription(), 0, change.getCode().intValue());
        assertEquals(PaymentService.WRONG_PASSWORD,
                EnrollmentLibrary.login(new LoginData(context, PaymentService.USER, PaymentService.PASSWORD)).getCode().intValue());
        assertEquals(0, EnrollmentLibrary.login(new LoginData(context, PaymentService.USER, "Nueva.2025")).getCode().intValue());
    }

    @Test
    public void loggedTerminalIdShowsOnlyItsLastCharacter() throws Exception {
        TerminalLoginResponse registered = new TerminalLoginResponse();
        // Parsed directly from JSON with no host call; describe must hide every character of the
        // terminal id but the last, so T1234 is shown as ****4.
        registered.parseJson(new org.json.JSONObject("{\"code\":0,\"terminalId\":\"T1234\"}"));

        assertTrue(registered.describe(), registered.describe().contains("TerminalIdDb:****4\n"));
    }
}
