/*
 * Wraps a stream with a 2048-byte buffer that ReadAheadTask fills on its own thread while read
 * hands out bytes one at a time. Both sides lock on the source stream. count marks the end of the
 * filled bytes and position the next byte to return, keeping 0 ≤ position ≤ count ≤ 2048.
 */
package net.cysadex.g240.htxtermfiscalandroid.printer;

import java.io.IOException;
import java.io.InputStream;

// Buffers the wrapped stream on a background thread so reads never block on the source
final class ReadAheadInputStream
        extends InputStream {
    public ReadAheadInputStream(InputStream in) {
        if (in == null)
            throw new NullPointerException("The in is invalid.");
        else {
            buffer = new byte[2048];
            count = 0;
            position = 0;
            open = true;
            error = null;
            source = in;
            (new Thread(readTask)).start();
            return;
        }
    }

    public final int available()
            throws IOException {
        if (!open)
            throw new IOException("The stream is closed");
        int result;
        IOException failure;
        synchronized (source) {
            failure = error;
            result = count - position;
        }
        // A failure or end of stream on the reader thread is rethrown here once the buffer is drained.
        if (result == 0 && failure != null)
            throw failure;
        return result;
    }

    public final void close()
            throws IOException {
        synchronized (source) {
            if (open) {
                // Clearing open and source makes the reader thread stop at its next check.
                open = false;
                source.close();
                source = null;
            }
        }
    }

    public final int read()
            throws IOException {
        // Polls every millisecond until a byte is buffered. End of stream never yields -1;
        // instead, once the buffer is empty, the stored IOException is thrown.
        do {
            synchronized (source) {
                if (available() > 0) {
                    // Masking turns the signed byte into the range 0–255; for example, byte -1
                    // becomes 255.
                    int result = buffer[position++] & 0xff;
                    return result;
                }
            }
            try {
                Thread.sleep(1L);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        } while (true);
    }

    private final Runnable readTask = new ReadAheadTask(this);
    InputStream source;
    byte[] buffer;
    int count;
    int position;
    volatile boolean open;
    IOException error;
}
