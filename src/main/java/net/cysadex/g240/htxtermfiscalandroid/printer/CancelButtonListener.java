/*
 * Handles the dialog's negative button by cancelling the dialog, so it goes through the fragment's
 * cancel handling instead of a plain dismiss.
 */
package net.cysadex.g240.htxtermfiscalandroid.printer;

import android.content.DialogInterface;

final class CancelButtonListener
        implements DialogInterface.OnClickListener {
    CancelButtonListener(PrintDialogFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    final PrintDialogFragment fragment;
}
