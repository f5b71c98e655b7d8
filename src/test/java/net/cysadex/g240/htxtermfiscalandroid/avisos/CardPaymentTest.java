/*
 * Drives the card-payment path of ticket issuing through the app's screens against a local payment
 * service stub and a Bluetooth pin pad stub, then checks what was stored and sent. setUp saves the
 * payment profile and pairs a device named like the pad before each test, so the card screen can
 * find and reach both. Each test issues a ticket with payByCard, which returns the card activity
 * that started() built from the intent the ticket screen launched. back() then hands that
 * activity's result to the ticket screen, which makes the app store or drop the ticket. tearDown
 * closes whatever card or signature screens are still alive.
 */
package net.cysadex.g240.htxtermfiscalandroid.avisos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.provider.Settings;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.cysadex.g240.htxtermfiscalandroid.LoginSupport;
import net.cysadex.g240.htxtermfiscalandroid.R;
import net.cysadex.g240.htxtermfiscalandroid.activities.ProcesarPagoTarjetaActivity;
import net.cysadex.g240.htxtermfiscalandroid.api.response.DatosPagosDto;
import net.cysadex.g240.htxtermfiscalandroid.config.AppLocalPrefsManager;
import net.cysadex.g240.htxtermfiscalandroid.lorlavan.activities.FirmaActivity;
import net.cysadex.g240.htxtermfiscalandroid.model.FacturaLocal;
import net.cysadex.g240.htxtermfiscalandroid.printer.PrintDialogFragmentImpl;
import net.cysadex.g240.htxtermfiscalandroid.sync.ShadowSystemAccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import stubs.PaymentService;
import stubs.PinPadDevice;

/**
 * Card payment of a new ticket and annulment when rectifying it, with the payment data saved in
 * the profile, against stubs.PaymentService and the paired stubs.PinPadDevice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowSystemAccountManager.class, ShadowNumpadKeyCharacterMap.class })
public class CardPaymentTest {

    // Ticket-flow helper whose main activity is the ticket screen that the card screens report
    // back to.
    private final TicketsSupport app = new TicketsSupport();
    // Every controller built by started(), so back() can destroy a card screen and tearDown can
    // destroy the rest.
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
    private PaymentService service;
    private PinPadDevice pad;

    @Before
    public void setUp() throws Exception {
        // The stub is reset before the app starts, so operations() only holds what the current
        // test triggers; last() and the count check in the profile test depend on that.
        service = PaymentService.start();
        service.reset();
        app.start();
        Settings.Secure.putString(app.main.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d6e7f");
        // Payment credentials and the pin pad name saved to the local profile; the wrong-password
        // test later overwrites the password through the profile screen.
        AppLocalPrefsManager.getInstance(app.main).saveDatosPago(new DatosPagosDto(1234L, PaymentService.USER,
                PaymentService.PASSWORD, "M0001", PinPadDevice.NAME));
        // The paired device gets the pad's name so the app can pick it out of the bonded set, and
        // the pad stub is attached to the socket that device creates for the SPP service.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(PinPadDevice.NAME);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        pad = PinPadDevice.attachBluetooth(device.createRfcommSocketToServiceRecord(PinPadDevice.SPP));
    }

    @After
    public void tearDown() {
        // back() has already destroyed the card screens it handled, so only controllers still
        // alive are torn down here.
        for (ActivityController<?> screen : screens) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        pad.stop();
        app.stop();
    }

    @Test
    public void cardPaidTicketIsStoredWithItsCardDataAndPrinted() {
        // The same amount goes in as ticket total and as amount received, so no tip is added and
        // 12,5 is charged as 1250 cents.
        ProcesarPagoTarjetaActivity card = payByCard("12,5");
        back(card);

        FacturaLocal ticket = app.tickets().get(0);
        PaymentService.Operation paid = last();
        assertEquals(paid.rts, ticket.getIdrts());
        assertEquals(Integer.valueOf(FacturaLocal.TipoPago.CHIP.getId()), ticket.getIdpago());
        assertEquals(paid.order, ticket.getOpTarjOperacion());
        assertEquals("454881******0004", ticket.getOpTarjTarjeta());
        assertEquals("1250", Long.toString(paid.cents));
        assertTrue(app.main.getSupportFragmentManager().findFragmentByTag("dialog") instanceof PrintDialogFragmentImpl);
        assertEquals("2001", pad.received().get(pad.received().size() - 1));
    }

    @Test
    public void cardVerifiedBySignatureIsSignedOnTheSignatureScreen() {
        // The pad is told to ask for a signature, so the card screen opens the signature screen
        // for a result before it finishes.
        pad.signature(true);
        ProcesarPagoTarjetaActivity card = payByCard("30");
        FirmaActivity firma = started(card, FirmaActivity.class);
        firma.findViewById(R.id.botonaceptar).performClick();
        LoginSupport.idleUntil(firma::isFinishing);
        // The signature screen is driven by hand, so its result has to be handed to the card
        // screen before the card screen can finish and report back.
        shadowOf(card).receiveResult(firma.getIntent(), shadowOf(firma).getResultCode(), shadowOf(firma).getResultIntent());
        back(card);

        FacturaLocal ticket = app.tickets().get(0);
        assertEquals(last().rts, ticket.getIdrts());
        assertEquals(Integer.valueOf(FacturaLocal.TipoPago.BANDA.getId()), ticket.getIdpago());
        assertTrue(last().signature != null);
    }

    @Test
    public void declinedCardLeavesTheTicketUnpaid() {
        // With the pad declining, the card screen ends with RESULT_CANCELED and the ticket screen
        // stores nothing.
        pad.decline(true);
        ProcesarPagoTarjetaActivity card = payByCard("12,5");
        back(card);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(card).getResultCode());
        assertEquals(card.getString(R.string.operacion_denegada), ShadowToast.getTextOfLatestToast());
        assertTrue(app.tickets().isEmpty());
    }

    @Test
    public void rectifyingACardPaidTicketRefundsItFirst() {
        back(payByCard("12,5"));
        PaymentService.Operation paid = last();
        home();
        ListView list = app.ticketList(1);
        app.options(list, 0);
        // Item 2 of the options dialog starts a rectification of the stored card-paid ticket.
        shadowOf((ListView) app.view(R.id.optionsDialogListView)).performItemClick(2);
        app.top(EmitirFacturaFragment_.class);
        app.tap(R.id.procesarPago);
        app.tap(R.id.emitirFacturaRecibidoDummyView);
        app.keys("12,5");
        // Although the cash button is tapped, a card screen is still expected, and it must send a
        // refund pointing at the original payment's rts.
        app.tap(R.id.pagoMetalicoButton);
        ProcesarPagoTarjetaActivity annul = started(app.main, ProcesarPagoTarjetaActivity.class);
        back(annul);

        assertEquals("DEVOLUCION", last().kind);
        assertEquals(paid.rts, last().originalRts);
        List<FacturaLocal> tickets = app.tickets();
        assertEquals(2, tickets.size());
        // The list order of the two tickets is not fixed, so either one may be the series 3
        // rectification.
        assertTrue("3".equals(tickets.get(0).getSerie()) || "3".equals(tickets.get(1).getSerie()));
    }

    @Test
    public void savingTheProfileMakesTheNextCardPaymentLogInWithItsData() {
        back(payByCard("12,5"));
        home();
        // Real spinner selection is turned on only while the profile is edited and is cleared in
        // finally, so a failed step cannot leave it set for later tests.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            app.tap(R.id.homeMiPerfilButton);
            app.top(PerfilFragment.class);
            app.type(R.id.miPerfilContrasenaPinpad, "Wrong.2025");
            app.tap(R.id.miPerfilGuardarButton);
            app.top(HomeFragment.class);
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }

        ProcesarPagoTarjetaActivity card = payByCard("30");
        back(card);

        assertEquals(card.getString(R.string.error_conexion_lorlavan), ShadowToast.getTextOfLatestToast());
        // The only operation is the first payment: the login with the wrong pin pad password fails
        // before a charge, and no second ticket is stored.
        assertEquals(1, service.operations().size());
        assertEquals(1, app.tickets().size());
    }

    /** Back from the ticket screen to home. */
    private void home() {
        // Taps back at most three times and stops as soon as the home issue button is on screen,
        // so it works from any depth up to three.
        for (int i = 0; i < 3 && app.view(R.id.homeEmitirTicket) == null; i++) {
            app.tap(R.id.emitirFacturaBackButton);
        }
    }

    /** New ticket of that amount, paid with the card button: the card screen it opens, once finished. */
    private ProcesarPagoTarjetaActivity payByCard(String amount) {
        app.tap(R.id.homeEmitirTicket);
        app.top(EmitirFacturaFragment_.class);
        app.keys(amount);
        app.tap(R.id.procesarPago);
        app.tap(R.id.emitirFacturaRecibidoDummyView);
        app.keys(amount);
        app.tap(R.id.pagoTarjetaButton);
        return started(app.main, ProcesarPagoTarjetaActivity.class);
    }

    /** Waits until the activity started that screen for a result and opens it. */
    private <T extends Activity> T started(final Activity from, final Class<T> type) {
        // One-slot array because the lambda cannot assign a local; it holds the matching request
        // once found.
        final ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        LoginSupport.idleUntil(() -> {
            ShadowActivity.IntentForResult next;
            // Requests for other activities are taken off the queue and dropped, and the loop
            // stops at the first intent whose component class is the wanted type.
            while (found[0] == null && (next = shadowOf(from).getNextStartedActivityForResult()) != null) {
                if (type.getName().equals(next.intent.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        // The screen is built from the captured intent and brought up with setup(); it is recorded
        // so back() and tearDown can reach its controller.
        ActivityController<T> screen = Robolectric.buildActivity(type, found[0].intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Hands the finished card screen's result back to the ticket screen and closes it. */
    private void back(ProcesarPagoTarjetaActivity card) {
        // The card screen decides on its own when to finish, so the test waits for that before it
        // reads the result code and data.
        LoginSupport.idleUntil(card::isFinishing);
        shadowOf(app.main).receiveResult(card.getIntent(), shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        // find() throws an AssertionError if the activity was not built by started(), so only
        // screens this test opened are destroyed here.
        screens.get(screens.indexOf(find(card))).pause().stop().destroy();
        LoginSupport.idleUntil(() -> true);
    }

    private ActivityController<?> find(Activity activity) {
        for (ActivityController<?> screen : screens) {
            if (screen.get() == activity) {
                return screen;
            }
        }
        throw new AssertionError("not opened here");
    }

    // The newest operation the payment stub recorded; fails with an index error if none was
    // recorded.
    private PaymentService.Operation last() {
        List<PaymentService.Operation> all = service.operations();
        return all.get(all.size() - 1);
    }
}
