package net.cysadex.g240.htxtermfiscalandroid.printer;

import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.Managers.RedCLSTransactionData;

import net.cysadex.g240.htxtermfiscalandroid.model.FacturaLocal;
import net.cysadex.g240.htxtermfiscalandroid.model.TaxistaLocal;

/**
 * Builds the print dialog. The keys written here must match the keys read in
 * PrintDialogFragmentImpl.onCreate.
 */
public final class PrintDialogFragmentBuilder extends
        org.a.a.a.c<PrintDialogFragmentBuilder, PrintDialogFragment> {

    /**
     * The result is always a PrintDialogFragmentImpl. setFactura and setTaxista must be called
     * first, or onCreate throws.
     */
    public final PrintDialogFragment a() {
        PrintDialogFragment fragment_ = new PrintDialogFragmentImpl();
        fragment_.setArguments(a);
        return fragment_;
    }

    public final PrintDialogFragmentBuilder setTaxista(TaxistaLocal taxista) {
        a.putSerializable("taxista", taxista);
        return this;
    }

    public final PrintDialogFragmentBuilder setTerminalData(RedCLSTerminalData terminalData) {
        a.putParcelable("terminal_data", terminalData);
        return this;
    }

    public final PrintDialogFragmentBuilder setFactura(FacturaLocal factura) {
        a.putSerializable("factura", factura);
        return this;
    }

    public final PrintDialogFragmentBuilder setTransactionData(RedCLSTransactionData transactionData) {
        a.putParcelable("transaction_data", transactionData);
        return this;
    }

}
