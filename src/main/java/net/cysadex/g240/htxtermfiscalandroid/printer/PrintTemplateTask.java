/*
 * Prints the invoice through TransactionProcessor on a worker thread started by
 * ShowMessageRunnable, using the printer connection that initPrinter set up.
 */
package net.cysadex.g240.htxtermfiscalandroid.printer;

import android.util.Log;

import net.cysadex.g240.htxtermfiscalandroid.R;
import net.cysadex.g240.htxtermfiscalandroid.config.TransactionProcessor;
import net.cysadex.g240.htxtermfiscalandroid.model.FacturaLocal;

final class PrintTemplateTask
        implements Runnable {
    final PrintDialogFragment fragment;
    final FacturaLocal factura;

    PrintTemplateTask(PrintDialogFragment fragment1, FacturaLocal facturaLocal) {
        fragment = fragment1;
        factura = facturaLocal;
    }

    public final void run() {
        try {
            // transactionData and terminalData are null when the builder did not set them.
            new TransactionProcessor(fragment.context, fragment.connection).processTransaction(fragment.taxista, factura, fragment.transactionData, fragment.terminalData);
            fragment.handler.post(new PrintDoneRunnable(this));
        } catch (Exception e1) {
            Log.e("ImprimirDialogFragment", "Error en la fase de impresón de la plantilla de la factura", e1);
            fragment.showErrorMessage(R.string.no_ha_sido_posible_imprimir_la_factura);
        }
    }
}
