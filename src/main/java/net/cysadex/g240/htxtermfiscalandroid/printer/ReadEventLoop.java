/*
 * Polls the printer channel about every 50 ms on its own thread until the fragment's finished flag
 * is set or a poll throws; the exception is logged and ends the loop.
 */
package net.cysadex.g240.htxtermfiscalandroid.printer;

import android.util.Log;

import com.printer.Channel;

import java.io.IOException;

final class ReadEventLoop
        implements Runnable {
    ReadEventLoop(PrintDialogFragment fragment, Channel channel) {
        this.fragment = fragment;
        this.channel = channel;
    }

    public final void run() {
        do {
            // Checked before each sleep, so a stop request takes effect within one sleep and poll.
            if (fragment.finished)
                break;
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            try {
                channel.poll();
            } catch (IOException e1) {
                Log.e("ImprimirDialogFragment", "Error leyendo evento", e1);
                break;
            }
        } while (true);
    }

    final PrintDialogFragment fragment;
    final Channel channel;
}
