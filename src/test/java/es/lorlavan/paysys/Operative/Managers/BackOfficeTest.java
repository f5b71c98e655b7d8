/*
 * Exercises the back-office calls (refund, date, amount-range, RTS and daily-totals queries,
 * virtual payment and signature upload) against a PaymentService host, and checks each reply
 * against the operations the host recorded. Before each test, setUp makes one card payment of 20.4
 * through a PinPadDevice, and most tests key on that payment's order or RTS identifier. The order
 * in setUp matters: the host is reset before login and payment, and the pad must be running before
 * pay connects to it. The newest recorded operation is always the last element of
 * service.operations().
 */
package es.lorlavan.paysys.Operative.Managers;

import android.app.Application;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

import es.lorlavan.paysys.PaysysTestSupport;
import stubs.PaymentService;
import stubs.PinPadDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Refunds, queries, virtual payments and signatures, answered from what a card payment left recorded. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackOfficeTest {

    private PaymentService service;
    private PinPadDevice pad;
    private Context context;
    /**
     * Terminal of the PIN pad terminal number, carrying the logged-in user's session that the
     * refund, query and signature requests send.
     */
    private RedCLSTerminalData terminal;
    /**
     * The card payment made in setUp; its order and RTS identifier are what the refund, RTS query
     * and signature checks look it up by.
     */
    private RedCLSTransactionData payment;

    @Before
    public void setUp() throws Exception {
        service = PaymentService.start();
        // The reset comes before login, so the login and the payment below are made on a freshly
        // reset host.
        service.reset();
        context = PaysysTestSupport.setUp();
        terminal = PaysysTestSupport.login(context, PaymentService.USER, PaymentService.PASSWORD,
                PaymentService.FUC, PaymentService.PINPAD_TERMINAL);
        pad = PinPadDevice.start();
        // The amount goes in as the double 20.4; the refund test later expects the host to report
        // it back as the string 20.40.
        payment = PaysysTestSupport.pay(context, terminal, pad, 20.4, "F-0201").getTransactionData();
    }

    @After
    public void tearDown() {
        pad.stop();
    }

    @Test
    public void refundIsRecordedOnceAgainstTheOriginalPayment() {
        // Refunds the setUp payment; the request takes the whole original transaction data, and no
        // separate amount is given.
        RedCLSRefundResponse refund = RefundManager.requestRefund(context, new RefundRequest(terminal, payment));

        // The reply's message is the assertion text, so a refused refund reports the host's own
        // reason.
        assertEquals(refund.getMessage(), 0, refund.getResultCode());
        assertEquals(payment.getOrder(), refund.getBaseOrder());
        assertEquals("20.40", refund.getAmount());
        // The refund is the newest operation on the host; it must point back to the payment
        // through originalRts and carry a new RTS of its own.
        PaymentService.Operation recorded = service.operations().get(service.operations().size() - 1);
        assertEquals("DEVOLUCION", recorded.kind);
        assertEquals(payment.getIdentifierRts(), recorded.originalRts);
        assertEquals(recorded.rts, refund.getRtsIdentifier());
        // Refunding the same payment a second time must be refused with 1021, so each payment can
        // be refunded only once.
        assertEquals(1021, RefundManager.requestRefund(context, new RefundRequest(terminal, payment)).getResultCode());
    }

    @Test
    public void queriesAnswerFromTheRecordedPayments() {
        Date today = new Date();
        // A range from today to today covers the setUp payment, so it must be the last transaction
        // in the reply.
        RedCLSDateQueryResponse byDate = ConsultingManager.queryDate(context, new QueryRequest(terminal, today, today));
        assertEquals(0, byDate.getResultCode());
        assertEquals(payment.getIdentifierRts(), lastOf(byDate).getIdentifierRts());

        // The range 20 to 21 includes 20.40; every returned amount is parsed and must lie inside
        // the closed range, both bounds included.
        RedCLSDateQueryResponse byAmount = ConsultingManager.queryAmountRange(context, new QueryRequest(terminal, today, today, 20, 21));
        assertEquals(payment.getOrder(), lastOf(byAmount).getOrder());
        for (RedCLSTransactionData t : byAmount.getTransactions()) {
            assertEquals(true, Double.parseDouble(t.getAmount()) >= 20 && Double.parseDouble(t.getAmount()) <= 21);
        }

        // Built from the terminal alone; the RTS is set afterwards, so the same request can be
        // reused for the unknown-RTS case.
        QueryRequest byRts = new QueryRequest(terminal);
        byRts.setRtsId(payment.getIdentifierRts());
        RedCLSRtsQueryResponse rts = ConsultingManager.queryRts(context, byRts);
        assertEquals(0, rts.getResultCode());
        assertEquals(payment.getOrder(), rts.getTransactionData().getOrder());
        // With a different RTS the query must give 1021 and null transaction data rather than
        // throw.
        byRts.setRtsId("000000000000000000");
        RedCLSRtsQueryResponse unknown = ConsultingManager.queryRts(context, byRts);
        assertEquals(1021, unknown.getResultCode());
        assertNull(unknown.getTransactionData());

        // Daily totals are checked against a recount of the host's own operations: payments (kind
        // PAGO) of the PIN pad terminal in state F, with their cents summed.
        RedCLSTotalsQueryResponse totals = ConsultingManager.queryDailyTotals(context, new QueryRequest(terminal, today));
        assertEquals(0, totals.getResultCode());
        int count = 0;
        long cents = 0;
        for (PaymentService.Operation o : service.operations()) {
            if (o.kind.equals("PAGO") && o.terminal.equals(PaymentService.PINPAD_TERMINAL) && "F".equals(o.state)) {
                count++;
                cents += o.cents;
            }
        }
        assertEquals(count, totals.getAuthorizations().getAuthorizedCount());
        // Cents are divided by 100.0 to compare as a double; if the setUp payment were the only
        // match, 2040 cents would give 20.4, within the 0.001 tolerance.
        assertEquals(cents / 100.0, totals.getAuthorizations().getAuthorizedAmount(), 0.001);
    }

    @Test
    public void virtualPaymentIsListedByTheVirtualDateQuery() {
        // Virtual payments use a second terminal from the same login, the virtual terminal number
        // rather than the PIN pad one.
        RedCLSTerminalData virtual = PaysysTestSupport.login(context, PaymentService.USER, PaymentService.PASSWORD,
                PaymentService.FUC, PaymentService.VIRTUAL_TERMINAL);
        VirtualPaymentRequest request = new VirtualPaymentRequest(virtual);
        // The order is the clock modulo 100000000, so at most eight digits follow the V: for
        // example, 1700000012345 ms gives V12345. The order differs between runs.
        String order = "V" + System.currentTimeMillis() % 100000000;
        request.setAmount(15.75);
        request.setOrder(order);
        request.setCustomerMail("cliente@example.com");

        RedCLSVirtualPaymentResponse paid = VirtualPaymentManager.sendVirtualPayment(context, request);

        assertEquals(paid.getMessage(), 0, paid.getResultCode());
        assertEquals(order, paid.getTransactionData().getOrder());
        // Resending the same request, with the same order, must be refused with 1021.
        assertEquals(1021, VirtualPaymentManager.sendVirtualPayment(context, request).getResultCode());
        Date today = new Date();
        RedCLSDateVirtualQueryResponse listed = ConsultingManager.queryVirtualDate(context, new QueryRequest(virtual, today, today));
        assertEquals(0, listed.getResultCode());
        // The new virtual payment is expected last in the list; here the amount is a double
        // compared within 0.001, not a string as on the card side.
        RedCLSVirtualTransactionData last = listed.getTransactions().get(listed.getTransactions().size() - 1);
        assertEquals(order, last.getOrder());
        assertEquals(15.75, last.getAmount(), 0.001);
    }

    @Test
    public void signatureIsStoredOnThePaymentOfItsOrder() {
        // Sends three raw bytes as the signature of the setUp payment; unlike the other managers,
        // this call takes no context.
        RedCLSSignatureResponse sent = SignatureManager.sendSignature(new SignatureRequest(terminal, payment, new byte[] {1, 2, 3}));

        assertEquals(sent.getMessage(), 0, sent.getResultCode());
        assertEquals(payment.getOrder(), sent.getOperationNumber());
        // The host must store the signature on the operation whose RTS matches the payment, in the
        // exact string form expected here.
        assertEquals("000602010203", service.operations().stream()
                .filter(o -> o.rts.equals(payment.getIdentifierRts())).findFirst().get().signature);
    }

    @Test
    public void backOfficeRefusesAnUnknownSession() {
        // Replaces the session held in the terminal's user with one that login did not return; the
        // date query must then fail with 2002.
        terminal.getUser().setJsession("JSESSIONID=0000");

        assertEquals(2002, ConsultingManager.queryDate(context, new QueryRequest(terminal, new Date(), new Date())).getResultCode());
    }

    @Test
    public void dateQueryReplyThatIsNotWholeXmlIsAFailure() {
        // Parsed straight from a truncated XML string with no network call: the constructor must
        // report 1008 and leave the transaction list null instead of throwing.
        RedCLSDateQueryResponse cut = new RedCLSDateQueryResponse("<Respuesta><resultadoConsulta><operacion>");

        assertEquals(1008, cut.getResultCode());
        assertNull(cut.getTransactions());
    }

    /**
     * Last transaction of a date-query reply; an empty list throws, which fails the calling test.
     */
    private static RedCLSTransactionData lastOf(RedCLSDateQueryResponse response) {
        return response.getTransactions().get(response.getTransactions().size() - 1);
    }
}
