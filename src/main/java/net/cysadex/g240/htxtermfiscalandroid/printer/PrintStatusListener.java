/*
 * Callback the host activity implements: onPrintDone after the invoice has printed, and
 * onPrintCancelled when the dialog is cancelled.
 */
package net.cysadex.g240.htxtermfiscalandroid.printer;

import android.support.v4.app.DialogFragment;

import net.cysadex.g240.htxtermfiscalandroid.model.FacturaLocal;

public interface PrintStatusListener {

    void onPrintDone(DialogFragment dialogFragment, FacturaLocal facturaLocal);

    void onPrintCancelled();

}
