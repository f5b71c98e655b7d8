/*
 * Tests the ticket issuing screen end to end through the home, ticket-list and dialog screens.
 * They cover amount and VAT breakdown, tip, series and number choice, client and NIF validation,
 * read-only viewing, rectification, manual invoices and proofs, year rollover and anti-fraud
 * notices. Each test sets counters or preferences, taps through the UI with the shared helper,
 * then checks stored tickets, counters and what is on screen. Tests that fix the Joda clock rely
 * on tearDown to put it back on the system clock.
 */
package net.cysadex.g240.htxtermfiscalandroid.avisos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.math.BigDecimal;

import net.cysadex.g240.htxtermfiscalandroid.R;
import net.cysadex.g240.htxtermfiscalandroid.RemoteConfigPreferences;
import net.cysadex.g240.htxtermfiscalandroid.config.AppLocalPrefsManager;
import net.cysadex.g240.htxtermfiscalandroid.config.CambiosFacturaDatabaseManager;
import net.cysadex.g240.htxtermfiscalandroid.config.DireccionesManagerSingleton;
import net.cysadex.g240.htxtermfiscalandroid.config.FacturasManagerSingleton;
import net.cysadex.g240.htxtermfiscalandroid.config.SharedRemoteConfigManager;
import net.cysadex.g240.htxtermfiscalandroid.model.CambioFacturaLocal;
import net.cysadex.g240.htxtermfiscalandroid.model.FacturaLocal;
import net.cysadex.g240.htxtermfiscalandroid.printer.PrintDialogFragmentImpl;
import net.cysadex.g240.htxtermfiscalandroid.sync.ShadowSystemAccountManager;
import net.cysadex.g240.htxtermfiscalandroid.ui.OkCancelDialogFragment;
import net.cysadex.g240.htxtermfiscalandroid.ui.ResetConfirmDialog;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowSystemAccountManager.class, ShadowNumpadKeyCharacterMap.class })
public class EmitirFacturaFragmentTest {

    // Shared UI helper, started fresh for each test and stopped in tearDown.
    private final TicketsSupport app = new TicketsSupport();

    @Before
    public void setUp() {
        app.start();
    }

    @After
    public void tearDown() {
        // One test fixes the Joda clock to the next year; restoring it here keeps later tests on
        // real time.
        DateTimeUtils.setCurrentMillisSystem();
        app.stop();
    }

    @Test
    public void cashTicketIsStoredWithTheNextNumberAndTheVatSplit() {
        app.tap(R.id.homeEmitirTicket);
        app.top(EmitirFacturaFragment_.class);
        // 25,5 for the fare plus 3 for the toll gives the 28.5 total checked on the summary.
        app.keys("25,5");
        app.tap(R.id.emitirFacturaImportePeajeDummyView);
        app.keys("3");
        app.tap(R.id.emitirFacturaInterUrbana);
        app.tap(R.id.emitirDatosAdicionalesButton);
        app.type(R.id.emitirFacturaDesde, "Abando");
        app.type(R.id.emitirFacturaHasta, "Aeropuerto");
        app.tap(R.id.procesarPago);

        // 2.59 is the 10% VAT included in 28.5 (28.5 − 28.5/1.1), and 25.91 is what remains as the
        // taxable base.
        assertEquals("28.5", app.text(R.id.resumenFacturaImporteTotal));
        assertEquals("25.91", app.text(R.id.resumenFacturaBaseImponible));
        assertEquals("IVA (10%)", app.text(R.id.resumenFacturaIvaLabel));
        assertEquals("2.59", app.text(R.id.resumenFacturaIva));
        app.tap(R.id.emitirFacturaRecibidoDummyView);
        app.keys("30");
        // The tip is the amount received minus the total: 30 − 28.5 = 1.5.
        assertEquals("1.5", app.text(R.id.resumenFacturaPropina));
        app.tap(R.id.pagoMetalicoButton);

        FacturaLocal ticket = app.tickets().get(0);
        // The first ticket on a fresh install takes series 1, number 1, and raises the invoice
        // counter to 1.
        assertEquals("1/000001", ticket.getNumeroYSerieFacturaFormateado());
        assertEquals(new BigDecimal("28.5"), ticket.getImptot());
        assertEquals(new BigDecimal("25.91"), ticket.getImpbas());
        assertEquals(new BigDecimal("2.59"), ticket.getIva());
        assertEquals(new BigDecimal("3"), ticket.getImppea());
        // 0.52 is the 21% VAT contained in the 3 toll (3 − 3/1.21 ≈ 0.52).
        assertEquals(new BigDecimal("0.52"), ticket.getIvapea());
        assertEquals(new BigDecimal("1.5"), ticket.getImppropina());
        assertEquals(Integer.valueOf(FacturaLocal.TipoTarifa.INTERURBANA.getId()), ticket.getIdtarif());
        assertEquals(Integer.valueOf(FacturaLocal.TipoPago.METALICO.getId()), ticket.getIdpago());
        assertEquals(Integer.valueOf(new DateTime().getYear()), ticket.getAno());
        // An ordinary ticket points facorig at its own id and has no rectification link.
        assertEquals(Integer.valueOf(ticket.getId()), ticket.getFacorig());
        assertEquals("Abando", ticket.getCaldsd());
        assertNull(ticket.getRecta());
        assertEquals(1, SharedRemoteConfigManager.getInstance(app.main).getLastInvoiceId());
        assertTrue(DireccionesManagerSingleton.getInstance(app.main).getDirecciones().contains("Aeropuerto"));
        assertTrue(app.main.getSupportFragmentManager().findFragmentByTag("dialog") instanceof PrintDialogFragmentImpl);
        // After a cash payment the form is back on screen with an empty amount, ready for the next
        // ticket.
        app.top(EmitirFacturaFragment_.class);
        assertEquals("", app.text(R.id.emitirFacturaImporte));
    }

    @Test
    public void serviceForARecapitulativeClientTakesSeriesAAndOnlyItsOwnCounter() {
        SharedRemoteConfigManager config = SharedRemoteConfigManager.getInstance(app.main);
        config.setLastInvoiceId(41);
        config.setLastServiceNumber(6);
        app.tap(R.id.homeEmitirTicket);
        app.top(EmitirFacturaFragment_.class);
        app.keys("12");
        app.tap(R.id.emitirDatosAdicionalesButton);
        app.type(R.id.emitirFacturaNifCliente, "A48000004");
        app.type(R.id.emitirFacturaNombreCliente, "Hotel Ercilla");
        // A client NIF of this form marks the service checkbox by itself, which turns the ticket
        // into a series A service.
        assertTrue(((CheckBox) app.view(R.id.checkServicio)).isChecked());
        app.tap(R.id.procesarPago);
        assertEquals("Total servicio", app.text(R.id.resumenTotalFacturaText));
        app.tap(R.id.pagoMetalicoButton);

        FacturaLocal service = app.tickets().get(0);
        // Number 7 comes from the service counter (6 + 1); the invoice counter stays at 41 because
        // only the service counter advances.
        assertEquals("A/000007", service.getNumeroYSerieFacturaFormateado());
        assertEquals(Short.valueOf((short) 1), service.getServicio());
        assertEquals("A48000004", service.getNifcli());
        assertEquals(7, config.getLastServiceNumber());
        assertEquals(41, config.getLastInvoiceId());
    }

    @Test
    public void receivedBelowTheTotalIsRefused() {
        app.tap(R.id.homeEmitirTicket);
        app.top(EmitirFacturaFragment_.class);
        app.keys("20");
        app.tap(R.id.procesarPago);
        app.tap(R.id.emitirFacturaRecibidoDummyView);
        app.keys("15");
        // 15 received against a 20 total sets an error on the received field instead of storing
        // the ticket, and the counter stays at 0.
        app.tap(R.id.pagoMetalicoButton);

        assertNotNull(((EditText) app.view(R.id.resumenFacturaImporteRecibido)).getError());
        assertTrue(app.tickets().isEmpty());
        assertEquals(0, SharedRemoteConfigManager.getInstance(app.main).getLastInvoiceId());
    }

    @Test
    public void clientDataIsCheckedBeforeTheSummary() {
        app.tap(R.id.homeEmitirTicket);
        app.top(EmitirFacturaFragment_.class);
        app.tap(R.id.procesarPago);
        // Checks come in order: amount, then name when a NIF is given, then NIF when a name is
        // given, then the NIF check itself.
        assertEquals("Campo obligatorio", error(R.id.emitirFacturaImporte));

        app.keys("9");
        app.type(R.id.emitirFacturaNifCliente, "12345678Z");
        app.tap(R.id.procesarPago);
        assertEquals("Campo obligatorio", error(R.id.emitirFacturaNombreCliente));

        app.type(R.id.emitirFacturaNifCliente, "");
        app.type(R.id.emitirFacturaNombreCliente, "Ane Goikoetxea");
        app.tap(R.id.procesarPago);
        assertEquals("Campo obligatorio", error(R.id.emitirFacturaNifCliente));

        app.type(R.id.emitirFacturaNifCliente, "12345678A");
        app.tap(R.id.procesarPago);
        // 12345678Z passes the NIF check and 12345678A fails it, and while it fails the summary
        // stays hidden.
        assertEquals("NIF incorrecto", error(R.id.emitirFacturaNifCliente));
        assertEquals(View.GONE, app.view(R.id.emitirFacturaResumenLayout).getVisibility());

        // Marking the NIF as foreign skips the NIF check, so the same value now opens the summary.
        app.tap(R.id.emitirFacturaNifClienteExtranjero);
        app.tap(R.id.procesarPago);
        assertEquals(View.VISIBLE, app.view(R.id.emitirFacturaResumenLayout).getVisibility());
    }

    @Test
    public void storedTicketOpensReadOnlyFromTheTicketList() {
        app.store("1", 42, "15.00", 1);
        ListView list = app.ticketList(1);
        app.options(list, 0);
        // Item 0 of the options dialog opens the stored ticket for viewing only.
        shadowOf((ListView) app.view(R.id.optionsDialogListView)).performItemClick(0);

        app.top(EmitirFacturaFragment_.class);
        assertEquals("15.00", app.text(R.id.emitirFacturaImporte));
        assertFalse(app.view(R.id.emitirFacturaImporte).isEnabled());
        assertFalse(app.view(R.id.emitirFacturaUrbana).isEnabled());
        assertEquals("Ver resumen", app.text(R.id.procesarPago));
        app.tap(R.id.procesarPago);
        // The base is 15.00/1.1 = 13.64, and viewing the summary stores no new ticket.
        assertEquals("13.64", app.text(R.id.resumenFacturaBaseImponible));
        assertEquals(1, app.tickets().size());
    }

    @Test
    public void rectifyingStoresALinkedSeries3CopyWithItsChanges() {
        FacturaLocal original = app.store("1", 42, "15.00", 1);
        ListView list = app.ticketList(1);
        app.options(list, 0);
        // Item 2 of the options dialog opens the ticket for rectification with its values filled
        // in.
        shadowOf((ListView) app.view(R.id.optionsDialogListView)).performItemClick(2);

        app.top(EmitirFacturaFragment_.class);
        assertEquals("15.00", app.text(R.id.emitirFacturaImporte));
        app.tap(R.id.emitirFacturaImporteDummyView);
        // Five erases clear the five characters of "15.00" before the new total is keyed.
        for (int i = 0; i < 5; i++) {
            app.tap(R.id.calcErase);
        }
        app.keys("18");
        app.tap(R.id.procesarPago);
        app.tap(R.id.pagoMetalicoButton);

        // Original and rectification are both in the list, in no fixed order, so the series 3 one
        // is picked out.
        FacturaLocal rect = app.tickets().get(0).getSerie().equals("3") ? app.tickets().get(0) : app.tickets().get(1);
        assertEquals("3/000001", rect.getNumeroYSerieFacturaFormateado());
        assertEquals(Integer.valueOf(original.getId()), rect.getRecta());
        assertEquals(new BigDecimal("18"), rect.getImptot());
        FacturaLocal rectified = FacturasManagerSingleton.getInstance(app.main).findById(original.getId());
        // The rectification points at the original through recta, and the original is updated to
        // point back through rectpor.
        assertEquals(Integer.valueOf(rect.getId()), rectified.getRectpor());
        boolean totalChange = false;
        for (CambioFacturaLocal cambio : CambiosFacturaDatabaseManager.getInstance(app.main).findByFacturaId(rect.getId())) {
            // Change records store amounts with a decimal comma and two decimals, so 15 to 18 is
            // recorded as 15,00 to 18,00.
            totalChange |= cambio.getCampo().equals("imptotal") && cambio.getOrigin().equals("15,00") && cambio.getNuevo().equals("18,00");
        }
        assertTrue(totalChange);
        assertEquals(1, SharedRemoteConfigManager.getInstance(app.main).getLastRectifiedInvoiceId());
        // Rectifications have their own counter; the ordinary invoice counter is untouched.
        assertEquals(0, SharedRemoteConfigManager.getInstance(app.main).getLastInvoiceId());
        app.top(TicketsSesionFragment.class);
    }

    @Test
    public void manualInvoiceTakesTheTypedNumberAndPickedDateAndLeavesTheCounters() {
        int year = new DateTime().getYear();
        app.ticketList(0);
        app.tap(R.id.emitirFacturaManualButton);
        app.top(EmitirFacturaFragment_.class);
        assertEquals("Factura manual", app.text(R.id.emitirFacturaTitle));
        app.type(R.id.emitirFacturaManualNumero, "77");
        app.tap(R.id.emitirFacturaManualFechaDummyView);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date picker cannot go before 1 January of the current year.
        assertEquals(new DateTime(year, 1, 1, 0, 0).getMillis(), date.getDatePicker().getMinDate());
        // Android months start at zero, so month 0 with day 15 is 15 January.
        date.updateDate(year, 0, 15);
        app.click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 30);
        app.click(time.getButton(DialogInterface.BUTTON_POSITIVE));
        app.type(R.id.emitirFacturaManualImporte, "15");
        app.tap(R.id.procesarPago);
        app.tap(R.id.pagoMetalicoButton);

        FacturaLocal manual = app.tickets().get(0);
        // A manual invoice takes series 2 and the typed number 77 instead of a counter value, and
        // no print dialog follows.
        assertEquals("2/000077", manual.getNumeroYSerieFacturaFormateado());
        assertEquals(new DateTime(year, 1, 15, 10, 30).toDate(), manual.getFecemi());
        assertEquals(Integer.valueOf(year), manual.getAno());
        assertEquals(0, SharedRemoteConfigManager.getInstance(app.main).getLastInvoiceId());
        assertNull(app.main.getSupportFragmentManager().findFragmentByTag("dialog"));
        app.top(TicketsSesionFragment.class);
    }

    @Test
    public void manualServiceForARecapitulativeClientTakesSeriesB() {
        app.ticketList(0);
        app.tap(R.id.emitirJustificanteManualButton);
        app.top(EmitirFacturaFragment_.class);
        assertEquals("Justificante manual", app.text(R.id.emitirFacturaTitle));
        app.type(R.id.emitirFacturaManualNumero, "5");
        app.tap(R.id.emitirFacturaManualFechaDummyView);
        app.click(((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        app.click(((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        app.type(R.id.emitirFacturaManualImporte, "30");
        app.tap(R.id.procesarPago);
        // A manual proof without client data is refused with a toast before the summary.
        assertEquals("Introduzca los datos del cliente", ShadowToast.getTextOfLatestToast());

        app.type(R.id.emitirFacturaNifCliente, "A48000004");
        app.type(R.id.emitirFacturaNombreCliente, "Hotel Ercilla");
        app.tap(R.id.procesarPago);
        app.tap(R.id.pagoMetalicoButton);

        assertEquals("B/000005", app.tickets().get(0).getNumeroYSerieFacturaFormateado());
        // The manual proof takes the typed number 5 in series B and leaves the service counter at
        // 0.
        assertEquals(0, SharedRemoteConfigManager.getInstance(app.main).getLastServiceNumber());
    }

    @Test
    public void manualJustificanteForAPlainClientAlsoTakesSeriesB() {
        app.ticketList(0);
        app.tap(R.id.emitirJustificanteManualButton);
        app.top(EmitirFacturaFragment_.class);
        app.type(R.id.emitirFacturaManualNumero, "6");
        app.tap(R.id.emitirFacturaManualFechaDummyView);
        app.click(((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        app.click(((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        app.type(R.id.emitirFacturaManualImporte, "30");
        app.type(R.id.emitirFacturaNifCliente, "12345678Z");
        app.type(R.id.emitirFacturaNombreCliente, "Juan Perez");
        app.tap(R.id.procesarPago);
        app.tap(R.id.pagoMetalicoButton);

        // Series B is also used when the NIF does not select the service checkbox.
        assertEquals("B/000006", app.tickets().get(0).getNumeroYSerieFacturaFormateado());
    }

    @Test
    public void firstTicketOfANewYearAsksToResetAndYesZeroesTheCounters() {
        int year = new DateTime().getYear();
        SharedRemoteConfigManager config = SharedRemoteConfigManager.getInstance(app.main);
        config.setLastInvoiceId(120);
        config.setLastServiceNumber(8);
        // The stored year and the server control date are both in the current year while the clock
        // is moved to January of the next, which makes the first ticket hit the rollover check.
        AppLocalPrefsManager.getInstance(app.main).setStoredInt(year);
        new RemoteConfigPreferences(app.main).getServerControlDate().put(new DateTime(year, 12, 20, 12, 0).getMillis());
        DateTimeUtils.setCurrentMillisFixed(new DateTime(year + 1, 1, 10, 9, 0).getMillis());

        app.tap(R.id.homeEmitirTicket);
        app.top(EmitirFacturaFragment_.class);
        app.keys("10");
        app.tap(R.id.procesarPago);
        app.tap(R.id.pagoMetalicoButton);
        app.top(ResetConfirmDialog.class);
        assertEquals(app.main.getString(R.string.aviso_reset_confirm), app.text(R.id.dialogMsg));
        app.tap(R.id.dialogOkButton);

        // Confirming the reset zeroes both counters and stores no ticket, so the ticket being
        // issued is dropped.
        assertEquals(0, config.getLastInvoiceId());
        assertEquals(0, config.getLastServiceNumber());
        assertTrue(app.tickets().isEmpty());
    }

    @Test
    public void deviceYearOffTheServerBlocksIssuingWithTheAntiFraudNotice() {
        // A server control date two years back sets the server's year apart from the device's.
        new RemoteConfigPreferences(app.main).getServerControlDate().put(new DateTime().minusYears(2).getMillis());

        app.tap(R.id.homeEmitirTicket);
        app.top(OkCancelDialogFragment.class);
        assertEquals(app.main.getString(R.string.aviso_antifraude), app.text(R.id.dialogMsg));
        app.tap(R.id.dialogOkButton);

        // Accepting the anti-fraud notice goes back home instead of opening the issuing screen.
        app.top(HomeFragment.class);
    }

    @Test
    public void pendingResetNoticeAndClockOffsetWarningShowOnce() {
        // Both flags are set so the reset notice and the clock warning show together on the next
        // tap.
        SharedRemoteConfigManager.getInstance(app.main).setRenewalPending(true);
        AppLocalPrefsManager.getInstance(app.main).setFlag(true);

        app.tap(R.id.homeEmitirTicket);
        app.top(OkCancelDialogFragment.class);
        assertEquals(app.main.getString(R.string.aviso_reset), app.text(R.id.dialogMsg));
        assertEquals(app.main.getString(R.string.aviso_antifraude),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Both flags are cleared once shown, so each notice appears only once.
        assertFalse(SharedRemoteConfigManager.getInstance(app.main).isRenewalPending());
        assertFalse(AppLocalPrefsManager.getInstance(app.main).isFlag());
    }

    // Returns the field's error text, or null when the field has none.
    private String error(int id) {
        CharSequence error = ((EditText) app.view(id)).getError();
        return error == null ? null : error.toString();
    }
}
