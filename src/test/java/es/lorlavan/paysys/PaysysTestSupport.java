/*
 * Shared steps for the library tests. setUp prepares the Robolectric application, login signs in
 * through EnrollmentLibrary and picks one terminal from the reply, and pay runs a whole card
 * payment over TCP using a Listener. The calls depend on each other in that order: pay needs the
 * terminal that login returns, and login needs the context that setUp returns. Each helper asserts
 * its own steps, so a failed login or payment stops the calling test inside the helper.
 */
package es.lorlavan.paysys;

import android.content.Context;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;

import es.lorlavan.paysys.Operative.PaymentListener;
import es.lorlavan.paysys.Operative.VersionInfo;
import es.lorlavan.paysys.Operative.Managers.AmountInfo;
import es.lorlavan.paysys.Operative.Managers.DeferPaymentData;
import es.lorlavan.paysys.Operative.Managers.PinPadOperativeManager;
import es.lorlavan.paysys.Operative.Managers.RedCLSDccSelectionData;
import es.lorlavan.paysys.Operative.Managers.RedCLSOperativeWithCardResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.data.LoginData;
import es.lorlavan.paysys.Operative.data.PinPadConfiguration;
import es.lorlavan.paysys.clientServicesSSM.EnrollmentLibrary;
import es.lorlavan.paysys.clientServicesSSM.LoginSsmResponse;
import es.lorlavan.paysys.clientServicesSSM.Merchant;
import stubs.PaymentService;
import stubs.PinPadDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Shared steps of the library tests, run against the stubs.PaymentService and stubs.PinPadDevice stand-ins. */
public final class PaysysTestSupport {

    /** The library settings the app makes (environment 0, its client key) and the device's ANDROID_ID. */
    public static Context setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID, so the device identifier the library reads is the same on every run.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d6e7f");
        VersionInfo.setLogLevel(0);
        VersionInfo.setLogTag(PaymentService.CLIENT_KEY);
        return context;
    }

    /** Logs in (enrolling first) and returns the terminal of that FUC and number. */
    public static RedCLSTerminalData login(Context context, String user, String password, String fuc, String terminal) {
        LoginSsmResponse login = EnrollmentLibrary.login(new LoginData(context, user, password));
        // The description is the assertion message, so a refused login shows the host's reason.
        assertEquals(login.getDescription(), 0, login.getCode().intValue());
        // Walks every terminal of every merchant and returns the first whose FUC and terminal
        // number both match.
        for (Merchant merchant : login.getMerchants()) {
            for (RedCLSTerminalData t : merchant.getTerminals()) {
                if (t.getFuc().equals(fuc) && t.getTerminalId().equals(terminal)) {
                    return t;
                }
            }
        }
        // A missing terminal fails the test rather than returning null.
        throw new AssertionError("terminal " + fuc + "/" + terminal + " not in the login reply");
    }

    /** A payment listener as the app's screens implement it: records the connection callbacks. */
    public static final class Listener implements PaymentListener {
        /**
         * Counted down once by conexionPinPadRealizada; tests either await it or poll getCount to
         * learn that the pad connected.
         */
        public final CountDownLatch connected = new CountDownLatch(1);
        /**
         * Set by pinPadNoEncontrado; volatile makes a write from any thread visible to the thread
         * that reads the flag.
         */
        public volatile boolean notFound;
        private final Context context;

        public Listener(Context context) {
            this.context = context;
        }

        @Override
        public void actualizacionEstadoOperacion(String status) {
        }

        @Override
        public void conexionPinPadRealizada() {
            connected.countDown();
        }

        @Override
        public void pinPadNoEncontrado() {
            notFound = true;
        }

        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public String seleccionMonedaPagoDCC(RedCLSDccSelectionData currData) {
            return null;
        }

        @Override
        public String selectionDeferPayment(DeferPaymentData deferData) {
            return null;
        }
    }

    /** A card payment over the TCP link to the PIN pad: connect, initialise, pay, close. */
    public static RedCLSOperativeWithCardResponse pay(Context context, RedCLSTerminalData terminal, PinPadDevice pad,
            double amount, String invoice) throws InterruptedException {
        // Type 2 with the pad's host and port, for the TCP link.
        PinPadConfiguration configuration = new PinPadConfiguration(2, PinPadDevice.NAME);
        configuration.setAddrDestination(pad.host());
        configuration.setDestPort(pad.port());
        Listener listener = new Listener(context);
        PinPadOperativeManager manager = new PinPadOperativeManager(listener, configuration, terminal);
        manager.openConnection();
        // Blocks up to 10 seconds for the connection callback; unlike the Bluetooth test, the
        // looper is not idled here.
        assertTrue(listener.connected.await(10, java.util.concurrent.TimeUnit.SECONDS));
        assertEquals(0, manager.initPinPad("").getResultCode());
        RedCLSOperativeWithCardResponse response = manager.operateWithCard(new AmountInfo(amount, invoice, (byte) 0));
        // Closing must succeed too, so the payment response is returned only after the link is
        // shut; its own result code is left for the caller to assert.
        assertEquals(0, manager.closeConnection().getResultCode());
        return response;
    }
}
