/*
 * Collects the print arguments into the inherited arguments bundle and builds a
 * PrintDialogFragmentImpl with them. The keys must match the ones PrintDialogFragmentImpl.onCreate
 * reads. taxista and factura are required because PrintDialogFragment.onCreate throws without
 * them; terminal and transaction data may be omitted and then stay null.
 */
package net.cysadex.g240.htxtermfiscalandroid.printer;

import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.Managers.RedCLSTransactionData;

import net.cysadex.g240.htxtermfiscalandroid.model.FacturaLocal;
import net.cysadex.g240.htxtermfiscalandroid.model.TaxistaLocal;

public final class PrintDialogFragmentBuilder extends
        org.androidannotations.api.builder.FragmentBuilder<PrintDialogFragmentBuilder, PrintDialogFragment> {

    public final PrintDialogFragment build() {
        // Builds the Impl subclass, whose onCreate copies these arguments into fields before the
        // base setup runs.
        PrintDialogFragment fragment_ = new PrintDialogFragmentImpl();
        fragment_.setArguments(args);
        return fragment_;
    }

    public final PrintDialogFragmentBuilder setTaxista(TaxistaLocal taxista) {
        args.putSerializable("taxista", taxista);
        return this;
    }

    public final PrintDialogFragmentBuilder setTerminalData(RedCLSTerminalData terminalData) {
        args.putParcelable("terminal_data", terminalData);
        return this;
    }

    public final PrintDialogFragmentBuilder setFactura(FacturaLocal factura) {
        args.putSerializable("factura", factura);
        return this;
    }

    public final PrintDialogFragmentBuilder setTransactionData(RedCLSTransactionData transactionData) {
        args.putParcelable("transaction_data", transactionData);
        return this;
    }

}
