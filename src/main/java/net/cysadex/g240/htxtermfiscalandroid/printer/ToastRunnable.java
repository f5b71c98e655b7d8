/*
 * Shows a long toast with the given text using the fragment's context; callers post it through the
 * fragment's handler, so worker-thread events get their toast on that handler's thread.
 */
package net.cysadex.g240.htxtermfiscalandroid.printer;

import android.widget.Toast;

final class ToastRunnable
        implements Runnable {
    ToastRunnable(PrintDialogFragment fragment, String message) {
        this.fragment = fragment;
        this.message = message;
    }

    public final void run() {
        Toast.makeText(fragment.context, message, Toast.LENGTH_LONG).show();
    }

    final PrintDialogFragment fragment;
    final String message;
}
