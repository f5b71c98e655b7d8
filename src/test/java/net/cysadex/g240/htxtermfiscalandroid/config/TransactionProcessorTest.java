/*
 * Prints a card-payment receipt through TransactionProcessor into a byte buffer and checks the
 * order of the printed parts. The Printer reads from an empty stream and writes to the buffer, and
 * the VAT rate is set in RemoteConfigPreferences. The ticket and the payment record describe a
 * card sale without PIN. The output must hold the driver copy, then one signature box, then the
 * client copy. The ESKERRIK ASKO line must appear once, after the client copy.
 */
package net.cysadex.g240.htxtermfiscalandroid.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import com.printer.Printer;

import es.lorlavan.paysys.Operative.Managers.RedCLSTransactionData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.Date;

import net.cysadex.g240.htxtermfiscalandroid.LoginSupport;
import net.cysadex.g240.htxtermfiscalandroid.RemoteConfigPreferences;
import net.cysadex.g240.htxtermfiscalandroid.model.FacturaLocal;
import net.cysadex.g240.htxtermfiscalandroid.model.TaxistaLocal;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransactionProcessorTest {

    @After
    public void tearDown() {
        LoginSupport.resetProcess();
    }

    @Test
    public void cardPaymentWithoutPinPrintsDriverCopyWithSignatureBoxThenClientCopy() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A VAT rate of 0.10 matches the ticket: a base of 13.64 plus 1.36 VAT makes the 15.00
        // total.
        new RemoteConfigPreferences(context).getVatRate().put("0.10");
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The empty input stream gives the printer nothing to read back; all output goes to
        // printed.
        TransactionProcessor processor = new TransactionProcessor(context,
                new Printer(new ByteArrayInputStream(new byte[0]), printed));

        // An interrupt makes the 10 s pause between the copies end at once; the code goes on.
        Thread.currentThread().interrupt();
        processor.processTransaction(taxista(), cardTicket(), cardPayment(), null);
        // Thread.interrupted clears the flag set above, so it does not reach later code running on
        // this thread.
        Thread.interrupted();

        // The output is decoded as Cp1252 so the receipt can be searched as text.
        String text = new String(printed.toByteArray(), "Cp1252");
        int driverCopy = text.indexOf("COPIA PARA EL TAXISTA");
        int signature = text.indexOf("Firma cliente");
        int clientCopy = text.indexOf("COPIA PARA EL CLIENTE");
        // Passing text as the message shows the whole receipt when the order check fails.
        assertTrue(text, driverCopy >= 0 && driverCopy < signature && signature < clientCopy);
        // lastIndexOf equal to indexOf means the signature box is printed only once, on the driver
        // copy.
        assertEquals(signature, text.lastIndexOf("Firma cliente"));
        assertEquals(text.indexOf("ESKERRIK ASKO"), text.lastIndexOf("ESKERRIK ASKO"));
        assertTrue(text.lastIndexOf("ESKERRIK ASKO") > clientCopy);
    }

    private static TaxistaLocal taxista() {
        TaxistaLocal taxista = new TaxistaLocal();
        taxista.setNiftax("12345678Z");
        taxista.setLicenc("L-0123");
        taxista.setAsociacion("Radio Taxi");
        taxista.setTfntax("944123456");
        return taxista;
    }

    /** A stored card ticket: the card operation is kept on the ticket, not signed with a PIN. */
    private static FacturaLocal cardTicket() {
        FacturaLocal ticket = new FacturaLocal();
        ticket.setFacorig(0);
        ticket.setSerie("1");
        ticket.setNumero(7);
        ticket.setIdtarif(1);
        ticket.setIdpago(2);
        ticket.setImpbas(new BigDecimal("13.64"));
        ticket.setIva(new BigDecimal("1.36"));
        ticket.setImptot(new BigDecimal("15.00"));
        ticket.setFecemi(new Date());
        ticket.setOpTarjTarjeta("************1234");
        ticket.setOpTarjAutorizacion("123456");
        ticket.setOpTarjImporte("15,00");
        // Not PIN-authenticated, which is the case the test expects to print a signature box on
        // the driver copy.
        ticket.setOpTarjIsPinAuthenticated(false);
        return ticket;
    }

    /** The payment library's record of a chip card sale, not PIN verified, copies for both. */
    private static RedCLSTransactionData cardPayment() {
        // Builds the record by writing values in the order its CREATOR reads them. Any change in
        // order or count shifts every field that follows.
        Parcel parcel = Parcel.obtain();
        for (String s : new String[] {"VENTA", "************1234", null, "15,00"}) {
            parcel.writeString(s);
        }
        // The single int value sits after the first four strings and before the rest.
        parcel.writeInt(978);
        // terminal, order, rts id, date, rate, state, result, response code, authorisation, card
        // type, country, invoice, holder, emv, verification, counter, sequence, AID, label, PIN, ARC
        for (String s : new String[] {"1", "000007", "RTS7", "16/12/2026", null, null, "AUTORIZADA", "000",
                "123456", "2", "724", null, "CLIENTE", "TRUE", null, null, null, "A0000000031010", "VISA",
                "FALSE", "00"}) {
            parcel.writeString(s);
        }
        // A null parcelable and two more flags close the record. setDataPosition(0) rewinds so
        // that createFromParcel reads from the start.
        parcel.writeParcelable(null, 0);
        parcel.writeString("FALSE");
        parcel.writeString("FALSE");
        parcel.setDataPosition(0);
        RedCLSTransactionData data = RedCLSTransactionData.CREATOR.createFromParcel(parcel);
        // The parcel is recycled only after the record has been built from it.
        parcel.recycle();
        return data;
    }
}
