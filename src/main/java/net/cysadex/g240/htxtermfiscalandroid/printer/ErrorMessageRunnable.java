/*
 * Shows an error toast and dismisses the print dialog, running on the fragment's handler as posted
 * by showErrorMessage.
 */
package net.cysadex.g240.htxtermfiscalandroid.printer;

import android.util.Log;

final class ErrorMessageRunnable
        implements Runnable {
    ErrorMessageRunnable(PrintDialogFragment fragment, int messageId) {
        this.fragment = fragment;
        this.messageId = messageId;
    }

    public final void run() {
        try {
            // Only an attached fragment can resolve its string and be dismissed; when it is
            // detached, nothing is shown.
            if (fragment.isAdded()) {
                fragment.handler.post(new ToastRunnable(fragment, fragment.getString(messageId)));
                fragment.dismiss();
            }
        } catch (Exception e1) {
            Log.e("ImprimirDialogFragment", "Error al mostrar el aviso de error", e1);
        }
    }

    final PrintDialogFragment fragment;
    final int messageId;
}
