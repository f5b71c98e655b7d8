/*
 * Drives PinPadOperativeManager from end to end against a PaymentService host and a PinPadDevice
 * pad, over a TCP link and over a Robolectric Bluetooth socket. Each test checks what the host
 * recorded and what the pad received. setUp resets the host and logs into the PIN pad terminal,
 * while each test starts its own pad. The last element of the host's operation list is taken as
 * the operation the test just made.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import es.lorlavan.paysys.Operative.data.PinPadConfiguration;
import es.lorlavan.paysys.PaysysTestSupport;
import stubs.PaymentService;
import stubs.PinPadDevice;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PinPadOperativeManagerTest {

    private PaymentService service;
    /**
     * Set by each test rather than by setUp, so tearDown stops it only when a test got far enough
     * to start one.
     */
    private PinPadDevice pad;
    private Context context;
    private RedCLSTerminalData terminal;

    @Before
    public void setUp() {
        service = PaymentService.start();
        service.reset();
        context = PaysysTestSupport.setUp();
        terminal = PaysysTestSupport.login(context, PaymentService.USER, PaymentService.PASSWORD,
                PaymentService.FUC, PaymentService.PINPAD_TERMINAL);
    }

    @After
    public void tearDown() {
        if (pad != null) {
            pad.stop();
        }
    }

    @Test
    public void cardPaymentOverTcpIsAuthorisedAndRecordedByTheHost() throws Exception {
        pad = PinPadDevice.start();

        RedCLSOperativeWithCardResponse response = PaysysTestSupport.pay(context, terminal, pad, 12.5, "F-0101");

        assertEquals(response.getMessage(), 0, response.getResultCode());
        RedCLSTransactionData data = response.getTransactionData();
        PaymentService.Operation recorded = last(service.operations());
        assertEquals(recorded.order, data.getOrder());
        assertEquals(recorded.rts, data.getIdentifierRts());
        assertEquals("12.50", data.getAmount());
        // The double 12.5 becomes 1250 cents on the host and the string 12.50 in the reply.
        assertEquals(1250, recorded.cents);
        assertEquals("F-0101", recorded.invoice);
        // The card number comes back masked, with only the first six and last four digits shown.
        assertEquals("454881******0004", data.getCard());
        assertEquals("00", data.getArc());
        // Message codes the pad received across connect, initialise, pay and close, in the order
        // it received them.
        assertEquals(java.util.Arrays.asList("2000", "1000", "0110", "0111", "2001", "2001"), pad.received());
    }

    @Test
    public void cardPaymentOverBluetoothCapturesTheSignatureOnThePad() throws Exception {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(PinPadDevice.NAME);
        // A paired device whose name is not known is passed over.
        BluetoothDevice unnamed = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        // Two bonded devices with the unnamed one first, so the manager has to find the pad by its
        // name, not by its position.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new LinkedHashSet<BluetoothDevice>(Arrays.asList(unnamed, device)));
        // The pad answers on the RFCOMM socket of the named device and is set to capture a
        // signature itself.
        pad = PinPadDevice.attachBluetooth(device.createRfcommSocketToServiceRecord(PinPadDevice.SPP)).signature(true);
        PaysysTestSupport.Listener listener = new PaysysTestSupport.Listener(context);
        // Configuration type 0 with just the pad's name and no address or port, unlike the type 2
        // TCP configuration that PaysysTestSupport.pay builds.
        PinPadOperativeManager manager = new PinPadOperativeManager(listener, new PinPadConfiguration(0, PinPadDevice.NAME), terminal);

        manager.openConnection();
        // Idles the main looper so that queued callbacks can run, sleeping 50 ms per round for up
        // to 100 rounds (about five seconds), until the connection callback fires.
        for (int i = 0; i < 100 && listener.connected.getCount() > 0; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(0, listener.connected.getCount());
        assertEquals(0, manager.initPinPad("").getResultCode());
        RedCLSOperativeWithCardResponse response = manager.operateWithCard(new AmountInfo(30, "F-0102", (byte) 0));
        manager.closeConnection();

        assertEquals(response.getMessage(), 0, response.getResultCode());
        // A payment signed on the pad is expected to report that no PIN was verified.
        assertFalse(response.getTransactionData().getPinAuthenticated());
        PaymentService.Operation recorded = last(service.operations());
        assertEquals(recorded.rts, response.getTransactionData().getIdentifierRts());
        // The signature the pad sent, in the exact form the host stored it on the operation.
        assertEquals("5349474E4154555245", recorded.padSignature);
    }

    @Test
    public void cardPaymentNeedsTheInitialisationAndThePaymentPermission() throws Exception {
        pad = PinPadDevice.start();
        // Type 2 with the pad's host and port, the same configuration that pay() builds.
        PinPadConfiguration configuration = new PinPadConfiguration(2, PinPadDevice.NAME);
        configuration.setAddrDestination(pad.host());
        configuration.setDestPort(pad.port());
        PinPadOperativeManager manager = new PinPadOperativeManager(new PaysysTestSupport.Listener(context), configuration, terminal);
        // Paying before initPinPad, and without opening the connection, is refused with 1013.
        assertEquals(1013, manager.operateWithCard(new AmountInfo(5, "F-0103", (byte) 0)).getResultCode());

        // A second user's terminal; initialising the pad for it is refused with 1023.
        RedCLSTerminalData withoutPayments = PaysysTestSupport.login(context, "TAXI02", "Libre.77", "999008882", "1");
        manager = new PinPadOperativeManager(new PaysysTestSupport.Listener(context), configuration, withoutPayments);
        assertEquals(1023, manager.initPinPad("").getResultCode());
        // The empty list shows that neither the refused payment nor the refused initialisation
        // sent anything to the pad.
        assertTrue(pad.received().isEmpty());
    }

    private static PaymentService.Operation last(List<PaymentService.Operation> operations) {
        return operations.get(operations.size() - 1);
    }
}
