/*
 * Tests printing a ticket from the ticket list to a Bluetooth printer, with the system account
 * manager shadowed so the login flow can run. Each test logs in, builds the main screen, stores
 * one ticket through FacturasManagerSingleton, and walks from home to the ticket list, the
 * ticket's row and the print option. The outcome is read from the stub printer's received text,
 * the stored ticket's duplicate count and print date, the device_address preference, and the
 * activity started for result. tearDown winds down whichever of the activity and the printer stub
 * was set, then resets process state.
 */
package net.cysadex.g240.htxtermfiscalandroid.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

import net.cysadex.g240.htxtermfiscalandroid.LoginSupport;
import net.cysadex.g240.htxtermfiscalandroid.R;
import net.cysadex.g240.htxtermfiscalandroid.activities.MainFragmentActivity_;
import net.cysadex.g240.htxtermfiscalandroid.config.FacturasManagerSingleton;
import net.cysadex.g240.htxtermfiscalandroid.model.FacturaLocal;
import net.cysadex.g240.htxtermfiscalandroid.sync.ShadowSystemAccountManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.BluetoothPrinter;
import stubs.FiscalBackend;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSystemAccountManager.class)
public class PrintDialogFragmentTest {

    /**
     * One address shared by the printer pairing, the stored preference and the failing socket.
     */
    private static final String ADDRESS = "00:11:22:AA:BB:CC";

    private BluetoothPrinter printer;
    /**
     * Kept so tearDown can pause, stop and destroy the activity; it stays null when a test never
     * builds one.
     */
    private ActivityController<MainFragmentActivity_> controller;

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (printer != null) {
            printer.stop();
        }
        LoginSupport.resetProcess();
    }

    @Test
    public void ticketListPrintSendsTheReceiptToTheStoredPrinter() throws Exception {
        printer = BluetoothPrinter.pair(ADDRESS, "TP-1");
        MainFragmentActivity_ main = startAsDriver();
        // With the address already stored, printing goes straight to that printer without opening
        // the picker.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("device_address", ADDRESS).commit();
        FacturaLocal ticket = storeTicket(main);

        printFromTicketList(main);

        // The print runs asynchronously, and the duplicate count moving from 0 to 1 marks it as
        // done.
        LoginSupport.idleUntil(() -> stored(main, ticket).getDuplic() == 1);
        String receipt = printer.getReceiptText();
        // The receipt shows series and number as 1/000042 and amounts with a decimal comma, so
        // 13.64 prints as 13,64.
        assertTrue(receipt, receipt.contains("1/000042"));
        assertTrue(receipt, receipt.contains("13,64"));
        assertTrue(receipt, receipt.contains("15,00"));
        assertTrue(receipt, receipt.contains("ESKERRIK ASKO"));
        // Printing also stamps a print date on the stored ticket.
        assertNotNull(stored(main, ticket).getFecimp());
    }

    @Test
    public void withoutStoredPrinterThePickerChoosesStoresAndUsesIt() throws Exception {
        printer = BluetoothPrinter.pair(ADDRESS, "TP-1");
        MainFragmentActivity_ main = startAsDriver();
        // No address is stored, so printing starts the device picker for result instead.
        FacturaLocal ticket = storeTicket(main);

        printFromTicketList(main);

        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DeviceListActivity_.class.getName(), picker.intent.getComponent().getClassName());
        // The picker is built from the intent the main screen used, and its only listed device,
        // the paired printer, is tapped.
        DeviceListActivity_ list = Robolectric.buildActivity(DeviceListActivity_.class, picker.intent).setup().get();
        ListView devices = (ListView) list.findViewById(R.id.devices_list);
        shadowOf(devices).populateItems();
        assertEquals(1, devices.getCount());
        shadowOf(devices).performItemClick(0);

        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // Choosing a device saves its address before the result goes back to the main screen.
        assertEquals(ADDRESS, PreferenceManager.getDefaultSharedPreferences(main).getString("device_address", null));
        // Feeding the result back by hand resumes the print, which then reaches the chosen
        // printer.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        LoginSupport.idleUntil(() -> stored(main, ticket).getDuplic() == 1);
        assertTrue(printer.getReceiptText().contains("1/000042"));
    }

    @Test
    public void failedConnectionForgetsThePrinterAndOpensThePicker() throws Exception {
        // No printer is paired in this test; only the stored address points at one.
        MainFragmentActivity_ main = startAsDriver();
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("device_address", ADDRESS).commit();
        // The socket for this address and UUID is made to fail on connect, and the app's
        // connection attempt is expected to hit this error.
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        shadowOf(socket).setConnectException(new IOException("out of range"));
        storeTicket(main);

        printFromTicketList(main);

        // After the failure the picker is started for result, so the test waits until one is
        // queued.
        LoginSupport.idleUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        assertEquals(DeviceListActivity_.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The address that failed to connect has been removed from preferences.
        assertNull(PreferenceManager.getDefaultSharedPreferences(main).getString("device_address", null));
    }

    @Test
    public void cancellingThePrintDialogShowsTheCancelToast() throws Exception {
        MainFragmentActivity_ main = startAsDriver();
        storeTicket(main);
        printFromTicketList(main);

        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        // The fragment's dialog is cancelled directly, and the looper is then idled so the cancel
        // toast is posted.
        dialog.getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Impresi\u00f3n cancelada por el usuario", ShadowToast.getTextOfLatestToast());
    }

    private MainFragmentActivity_ startAsDriver() {
        Intent next = LoginSupport.login(FiscalBackend.USER, FiscalBackend.PASSWORD);
        controller = Robolectric.buildActivity(MainFragmentActivity_.class, next).setup();
        // getNextStartedActivityForResult removes each entry it returns, so this loop empties the
        // queue and later checks see only starts caused by printing.
        while (shadowOf(controller.get()).getNextStartedActivityForResult() != null) {
            // the login's start of this screen
        }
        return controller.get();
    }

    /** A cash ticket as issuing stores it: series 1, number 42, 15,00 with 10% VAT. */
    private static FacturaLocal storeTicket(Activity activity) {
        FacturasManagerSingleton facturas = FacturasManagerSingleton.getInstance(activity);
        FacturaLocal ticket = new FacturaLocal();
        ticket.setNumitax(1234L);
        ticket.setAno(2026);
        ticket.setSerie("1");
        ticket.setNumero(42);
        ticket.setServicio((short) 0);
        ticket.setDuplic((short) 0);
        ticket.setIdpago(1);
        ticket.setIdtarif(1);
        // A base of 13.64 plus 1.36 VAT gives the 15.00 total.
        ticket.setImpbas(new BigDecimal("13.64"));
        ticket.setIva(new BigDecimal("1.36"));
        ticket.setImptot(new BigDecimal("15.00"));
        ticket.setImppea(BigDecimal.ZERO);
        ticket.setFecemi(new Date());
        facturas.createFactura(ticket);
        // createFactura assigns the id that facorig copies here, so this update must follow the
        // create.
        ticket.setFacorig(ticket.getId());
        facturas.updateFactura(ticket);
        return ticket;
    }

    private static FacturaLocal stored(Activity activity, FacturaLocal ticket) {
        // Reads the ticket back from storage by id, so the fields the print changed are seen
        // rather than the test's own copy.
        return FacturasManagerSingleton.getInstance(activity).findById(ticket.getId());
    }

    /** Home, "Gestionar tickets", the ticket's row, then "print" in its options. */
    private static void printFromTicketList(MainFragmentActivity_ main) {
        main.findViewById(R.id.homeGestionarTickets).performClick();
        // The list is filled asynchronously, so the test waits until it exists and holds the one
        // stored ticket.
        LoginSupport.idleUntil(() -> main.findViewById(R.id.listaFacturas) != null
                && ((ListView) main.findViewById(R.id.listaFacturas)).getCount() == 1);
        ListView tickets = (ListView) main.findViewById(R.id.listaFacturas);
        shadowOf(tickets).populateItems();
        shadowOf(tickets).performItemClick(0);
        LoginSupport.idleUntil(() -> main.findViewById(R.id.optionsDialogListView) != null);
        ListView options = (ListView) main.findViewById(R.id.optionsDialogListView);
        shadowOf(options).populateItems();
        // Item 1 of the options dialog is the print option.
        shadowOf(options).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
