/*
 * Background filler for ReadAheadInputStream: it reads into the free tail of the buffer, sleeps 1
 * ms when the buffer is full, and after each step compacts unread bytes to the front. It ends when
 * the stream closes, or it stores the first read failure or end of stream in error, for available
 * to rethrow.
 */
package net.cysadex.g240.htxtermfiscalandroid.printer;

import java.io.IOException;
import java.io.InputStream;

final class ReadAheadTask
        implements Runnable {
    ReadAheadTask(ReadAheadInputStream stream) {
        this.stream = stream;
    }

    public final void run() {
        do {
            if (!stream.open)
                break;
            InputStream source = stream.source;
            if (source == null)
                break;
            int length = stream.buffer.length - stream.count;
            if (length > 0)
                try {
                    // The blocking read runs outside the lock, so the consumer can keep taking
                    // bytes in the meantime.
                    int l = source.read(stream.buffer, stream.count, length);
                    if (l > 0)
                        stream.count += l;
                    else if (l < 0)
                        throw new IOException("The end of the stream has been reached");
                } catch (IOException e1) {
                    stream.error = e1;
                    return;
                }
            else
                try {
                    Thread.sleep(1L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            // Move the unread bytes to the start of the buffer
            synchronized (source) {
                // For example, count 2048 and position 1500 move 548 bytes to the front and leave
                // 1500 bytes free for the next read.
                if (stream.position > 0) {
                    System.arraycopy(stream.buffer, stream.position, stream.buffer, 0, stream.count - stream.position);
                    stream.count -= stream.position;
                    stream.position = 0;
                }
            }
        } while (true);
    }

    final ReadAheadInputStream stream;
}
