/*
 * Turns printer channel events into long toasts posted to the fragment's handler. onCover picks
 * one of two messages from its flag, while onPaper and onOnline post only when their flag is true
 * and stay silent otherwise; onAlarm always posts its message.
 */
package net.cysadex.g240.htxtermfiscalandroid.printer;

import com.printer.PrinterListener;

import net.cysadex.g240.htxtermfiscalandroid.R;

final class PrinterCallbackAdapter implements PrinterListener {
    PrinterCallbackAdapter(PrintDialogFragment fragment1) {
        fragment = fragment1;
    }

    public final void onAlarm() {
        fragment.handler.post(new ToastRunnable(fragment, fragment.context.getString(R.string.msg_read_encrypted_card)));
    }

    public final void onCover(boolean open) {
        if (open) {
            fragment.handler.post(new ToastRunnable(fragment, fragment.context.getString(R.string.msg_paper_ready)));
        } else {
            fragment.handler.post(new ToastRunnable(fragment, fragment.context.getString(R.string.msg_no_paper)));
        }
    }

    public final void onPaper(boolean ready) {
        if (ready) {
            fragment.handler.post(new ToastRunnable(fragment, fragment.context.getString(R.string.msg_overheated)));
        }
    }

    public final void onOnline(boolean online) {
        if (online) {
            fragment.handler.post(new ToastRunnable(fragment, fragment.context.getString(R.string.msg_low_battery)));
        }
    }

    final PrintDialogFragment fragment;
}
