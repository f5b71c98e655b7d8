/*
 * Runs on the fragment's handler after initPrinter has read the printer status, and puts the
 * formatted connected message with that status text into the progress dialog.
 */
package net.cysadex.g240.htxtermfiscalandroid.printer;

import android.app.ProgressDialog;
import android.util.Log;

import net.cysadex.g240.htxtermfiscalandroid.R;

final class ConnectedMessageRunnable
        implements Runnable {
    ConnectedMessageRunnable(PrintDialogFragment fragment) {
        this.fragment = fragment;
    }

    public final void run() {
        try {
            final String message = String.format(fragment.context.getString(R.string.conexion_establecida_con_impresora_imprimiendo), fragment.printer.getStatusText());
            final ProgressDialog pd = (ProgressDialog) fragment.getDialog();
            // When no dialog exists, the text update is skipped.
            if (pd != null) {
                pd.setMessage(message);
            }
        } catch (Exception e) {
            Log.e("ImprimirDialogFragment", "Error al actualizar la el dialogo de progreso", e);
        }
    }

    final PrintDialogFragment fragment;
}
