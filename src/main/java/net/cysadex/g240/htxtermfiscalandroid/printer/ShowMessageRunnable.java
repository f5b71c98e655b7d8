/*
 * Updates the progress dialog text on the handler thread, then starts a new thread for the wrapped
 * work so it does not block the handler.
 */
package net.cysadex.g240.htxtermfiscalandroid.printer;

import android.app.ProgressDialog;

final class ShowMessageRunnable
        implements Runnable {
    ShowMessageRunnable(PrintDialogFragment fragment, String message, Runnable runnable) {
        this.fragment = fragment;
        this.message = message;
        this.runnable = runnable;
    }

    public final void run() {
        ProgressDialog pd = (ProgressDialog) fragment.getDialog();
        // With no dialog the text is skipped, but the work still starts.
        if (pd != null) {
            pd.setMessage(message);
        }
        new Thread(new RunAfterMessageRunnable(this)).start();
    }

    final PrintDialogFragment fragment;
    final Runnable runnable;
    final String message;
}
