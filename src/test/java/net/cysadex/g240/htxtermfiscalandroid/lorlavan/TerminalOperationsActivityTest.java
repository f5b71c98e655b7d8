/*
 * Exercises the terminal operations screen against a stubbed payment service and a stub PIN pad.
 * It covers card payments with and without a customer signature, queries by date, amount range and
 * RTS, refunds and their effect on daily totals, resending a stored signature, sending a day's
 * logs, and virtual payments. Tests that need the PIN pad first run connectAndInit, which leaves
 * the screen in ops, and the others open it with app.terminal. Results are read from the screens
 * each step starts, fetched through app.started, and from the stub service's list of operations,
 * whose newest entry last returns.
 */
package net.cysadex.g240.htxtermfiscalandroid.lorlavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import net.cysadex.g240.htxtermfiscalandroid.LoginSupport;
import net.cysadex.g240.htxtermfiscalandroid.R;
import net.cysadex.g240.htxtermfiscalandroid.lorlavan.activities.FirmaActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.PaymentService;

@RunWith(RobolectricTestRunner.class)
public class TerminalOperationsActivityTest {

    private final LorlavanSupport app = new LorlavanSupport();
    /**
     * Set by connectAndInit or app.terminal, and every helper below reads it, so one of those must
     * run first.
     */
    private TerminalOperationsActivity ops;

    @Before
    public void setUp() {
        app.start();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void pinPaymentOnTheChosenPinPadOpensItsDetail() throws Exception {
        connectAndInit();

        TransactionDetailActivity detail = pay("12.50", TransactionDetailActivity.class);
        ops.findViewById(R.id.close).performClick();

        PaymentService.Operation paid = last();
        assertEquals("12.50", text(detail, R.id.amount));
        assertEquals(paid.rts, text(detail, R.id.identifierRTS));
        // Checks the final entry of the PIN pad's received list, at index size minus one, against
        // the expected message.
        assertEquals("2001", app.pad.received().get(app.pad.received().size() - 1));
    }

    @Test
    public void paymentSignedByTheCustomerIsSentFromTheSignatureScreen() throws Exception {
        // The pad is paired and set to ask for a signature before connectAndInit runs;
        // connectAndInit pairs only when app.pad is null, so this setting survives.
        app.pairPinPad().signature(true);
        connectAndInit();

        final FirmaActivity firma = pay("30", FirmaActivity.class);
        firma.findViewById(R.id.botonaceptar).performClick();
        // Accepting the signature finishes FirmaActivity on a later looper turn, hence the wait
        // before its result is read.
        LoginSupport.idleUntil(firma::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(firma).getResultCode());
        assertNotNull(last().signature);
        // Robolectric does not route activity results back on its own, so the result is handed to
        // the operations screen by hand, which then opens the detail with the same RTS.
        shadowOf(ops).receiveResult(firma.getIntent(), Activity.RESULT_OK, shadowOf(firma).getResultIntent());
        assertEquals(last().rts, text(app.started(ops, TransactionDetailActivity.class), R.id.identifierRTS));
    }

    @Test
    public void dateQueryListsTheDaysPayments() throws Exception {
        connectAndInit();
        pay("12.50", TransactionDetailActivity.class);

        // Both ends of the range are today, so the payment just made falls inside it.
        pickToday(R.id.consultingFrom);
        pickToday(R.id.consultingTo);
        ops.findViewById(R.id.consultingOperationsButton).performClick();

        ListView list = list(app.started(ops, TransactionsListActivity.class));
        assertEquals(1, list.getCount());
        assertEquals(last().rts, ((TextView) list.getChildAt(0).findViewById(R.id.rts)).getText().toString());
    }

    @Test
    public void amountRangeQueryListsOnlyThePaymentsInTheRange() throws Exception {
        connectAndInit();
        pay("12.50", TransactionDetailActivity.class);
        // There are two payments, 12.50 and 40, and with the 10 to 20 range set below only 12.50
        // is listed.
        pay("40", TransactionDetailActivity.class);

        pickToday(R.id.queryAmountsFrom);
        pickToday(R.id.queryAmountsTo);
        ((EditText) ops.findViewById(R.id.minAmount)).setText("10");
        ((EditText) ops.findViewById(R.id.maxAmount)).setText("20");
        ops.findViewById(R.id.queryAmountsRangeButton).performClick();

        ListView list = list(app.started(ops, TransactionsListActivity.class));
        assertEquals(1, list.getCount());
        assertEquals("12.50", ((TextView) list.getChildAt(0).findViewById(R.id.amount)).getText().toString());
    }

    @Test
    public void refundOfThePaymentFoundByRtsChangesTheDaysTotals() throws Exception {
        connectAndInit();
        pay("12.50", TransactionDetailActivity.class);
        // Before the refund the totals show one authorization of 12.5 and no refunds.
        TotalsResumeActivity before = totals();
        assertEquals("1", text(before, R.id.authorizations_authorized));
        assertEquals("12.5", text(before, R.id.authorizations_amount));
        assertEquals("0", text(before, R.id.refunds_authorized));

        ((EditText) ops.findViewById(R.id.rts)).setText(last().rts);
        // Looking the payment up by its RTS opens its detail screen, and the refund starts from
        // there.
        ops.findViewById(R.id.queryRtsButton).performClick();
        TransactionDetailActivity detail = app.started(ops, TransactionDetailActivity.class);
        detail.findViewById(R.id.refund).performClick();
        RefundResponseActivity refund = app.started(detail, RefundResponseActivity.class);

        assertEquals("12.50", text(refund, R.id.amount));
        // The refund is recorded as the newest operation, with kind DEVOLUCION.
        assertEquals("DEVOLUCION", last().kind);
        TotalsResumeActivity after = totals();
        assertEquals("1", text(after, R.id.refunds_authorized));
        // One refund of 12.50 against one payment of 12.50 leaves a net of 0.0.
        assertEquals("0.0", text(after, R.id.total_neto));
    }

    @Test
    public void unknownRtsIsNotFound() {
        // The RTS lookup runs without connecting or initialising the PIN pad.
        ops = app.terminal(PaymentService.PINPAD_TERMINAL);
        ((EditText) ops.findViewById(R.id.rts)).setText("999999999999");
        ops.findViewById(R.id.queryRtsButton).performClick();
        LorlavanSupport.toast("RTS NOT FOUND");
    }

    @Test
    public void signatureSentAgainFromTheDetailIsStoredOnThePayment() throws Exception {
        connectAndInit();
        TransactionDetailActivity detail = pay("12.50", TransactionDetailActivity.class);
        // The signature is read from a file named after the invoice, with each slash turned into a
        // dash, so an invoice A/7 would be PaySys/A-7.jpg under the files directory.
        File kept = new File(detail.getFilesDir(), "PaySys/" + last().invoice.replace("/", "-") + ".jpg");
        // The PaySys directory is created first, because FileOutputStream does not create missing
        // parent directories.
        kept.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(kept)) {
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        }

        detail.findViewById(R.id.signature).performClick();

        assertNotNull(app.started(detail, SignatureResponseActivity.class));
        // The payment's signature must end with the file's seven bytes written as upper-case hex
        // and run together.
        assertTrue(last().signature.endsWith("FFD8010203FFD9"));
    }

    @Test
    public void logOfThePickedDayIsSentForTheTerminal() {
        ops = app.terminal(PaymentService.PINPAD_TERMINAL);
        ops.findViewById(R.id.logsDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 10 here appears as 11 in the log's date
        // element.
        picker.updateDate(2026, 10, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoginSupport.idleUntil(() -> !picker.isShowing());
        ops.findViewById(R.id.sendLogsButton).performClick();

        // The logs are sent asynchronously, so the test waits until the stub service has recorded
        // one.
        LoginSupport.idleUntil(() -> !app.service.logs().isEmpty());
        String xml = app.service.logs().get(0).xml;
        // The log XML must carry the screen's FUC and terminal number next to each other.
        assertTrue(xml, xml.contains("<fuc>" + PaymentService.FUC + "</fuc><terminal>" + PaymentService.PINPAD_TERMINAL + "</terminal>"));
        assertTrue(xml, xml.contains("<fecha>20261103</fecha>"));
    }

    @Test
    public void virtualPaymentIsSentAndListedByTheVirtualQuery() {
        ops = app.terminal(PaymentService.VIRTUAL_TERMINAL);
        ((EditText) ops.findViewById(R.id.amountPaygold)).setText("88.20");
        ((EditText) ops.findViewById(R.id.emailPaygold)).setText("cliente@example.com");
        ops.findViewById(R.id.makepaymentPaygold).performClick();

        VirtualPaymentResumeActivity resume = app.started(ops, VirtualPaymentResumeActivity.class);
        // The 88.20 typed in the amount field reaches the service as 8820 cents.
        assertEquals(8820, last().cents);
        assertEquals(last().order, text(resume, R.id.order));
        assertEquals("cliente@example.com", last().customer);

        // Today on both ends of the range picks up the virtual payment just made.
        pickToday(R.id.queryFrom);
        pickToday(R.id.queryTo);
        ops.findViewById(R.id.queryOperationsButton).performClick();
        ListView list = list(app.started(ops, VirtualTransactionsListActivity.class));
        assertEquals(1, list.getCount());
        assertEquals(last().order, ((TextView) list.getChildAt(0).findViewById(R.id.order)).getText().toString());
    }

    /** Bluetooth, the paired PIN pad picked from the list, connect, initialise. */
    private void connectAndInit() throws Exception {
        // A pad is paired only if the test has not already set one up, so any settings made on an
        // existing pad are kept.
        if (app.pad == null) {
            app.pairPinPad();
        }
        ops = app.terminal(PaymentService.PINPAD_TERMINAL);
        ops.findViewById(R.id.toggleButtonBluetooth).performClick();
        ops.findViewById(R.id.pinpad).performClick();
        // Pressing the PIN pad button shows a dialog listing the paired pads, and the first one is
        // chosen.
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView names = (ListView) picker.findViewById(R.id.pinpadList);
        shadowOf(names).populateItems();
        shadowOf(names).performItemClick(0);
        ops.findViewById(R.id.connectPinpad).performClick();
        // Each step is followed by the toast text it should produce: a connection first, then
        // initialisation.
        LorlavanSupport.toast("CONNECTION DONE!");
        ops.findViewById(R.id.initialization).performClick();
        LorlavanSupport.toast("INITIALIZATION FINISHED: OK");
    }

    /**
     * Types the amount, starts the payment and returns the screen the payment opens, of the class
     * the caller names: the detail, or the signature screen when the pad asks for one.
     */
    private <T extends Activity> T pay(String amount, Class<T> next) {
        ((EditText) ops.findViewById(R.id.amount)).setText(amount);
        ops.findViewById(R.id.makepayment).performClick();
        return app.started(ops, next);
    }

    /**
     * Queries the totals for today and returns the totals screen that query opens.
     */
    private TotalsResumeActivity totals() {
        pickToday(R.id.consultingDate);
        ops.findViewById(R.id.consultingTotalDateButton).performClick();
        return app.started(ops, TotalsResumeActivity.class);
    }

    /** Opens the date picker of that field and accepts the date it offers: today. */
    private void pickToday(int field) {
        ops.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the dialog to close, so the picked date is applied before the next click.
        LoginSupport.idleUntil(() -> !picker.isShowing());
    }

    /**
     * Returns the newest operation the stub service recorded; on an empty list get(-1) throws, so
     * calling it before any operation fails.
     */
    private PaymentService.Operation last() {
        List<PaymentService.Operation> all = app.service.operations();
        return all.get(all.size() - 1);
    }

    private static ListView list(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.transactionList);
        // Rows exist only after populateItems, so callers can use getChildAt on the returned list.
        shadowOf(list).populateItems();
        return list;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
