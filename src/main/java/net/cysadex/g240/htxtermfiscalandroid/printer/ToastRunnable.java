package net.cysadex.g240.htxtermfiscalandroid.printer;

import android.widget.Toast;

/**
 * Shows a long toast using the activity context.
 */
final class ToastRunnable
        implements Runnable {
    ToastRunnable(PrintDialogFragment __this, String s) {
        fragment = __this;
        message = s;
    }

    public final void run() {
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(fragment.context, message, 1).show();
    }

    final PrintDialogFragment fragment;
    final String message;
}
