/*
 * Ends a print run when the dialog is cancelled: it sets the fragment's finished flag, which stops
 * the event-polling thread, and tells the host activity.
 */
package net.cysadex.g240.htxtermfiscalandroid.printer;

import android.content.DialogInterface;

final class CancelListener
        implements DialogInterface.OnCancelListener {
    CancelListener(PrintDialogFragment fragment) {
        this.fragment = fragment;
    }

    public final void onCancel(DialogInterface dialog) {
        fragment.finished = true;
        fragment.listener.onPrintCancelled();
    }

    final PrintDialogFragment fragment;
}
