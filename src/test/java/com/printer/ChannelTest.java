/*
 * Unit tests of the printer channel that Transport builds over in-memory streams. The output
 * stream records every byte the channel writes, and each flush loads the next queued reply into
 * the input stream. Every test therefore queues its replies first and then writes or reads. The
 * asserts check the exact bytes sent, the errors raised and the listener events.
 */
package com.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The packet protocol of the printer channel: header (channel, code, length hi/lo), data, status codes. */
public class ChannelTest {

    /**
     * Everything the channel writes, across all packets, in order.
     */
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    /** Replies of the printer, one handed out after each packet the channel flushes. */
    private final Deque<byte[]> replies = new ArrayDeque<byte[]>();
    /**
     * The reply currently readable and the read position within it; an empty array reads as end of
     * stream, with nothing available.
     */
    private byte[] pending = new byte[0];
    private int pos;

    private final Channel channel = new Transport(new InputStream() {
        public int available() {
            return pending.length - pos;
        }

        public int read() {
            return pos < pending.length ? pending[pos++] & 0xff : -1;
        }

        public int read(byte[] b, int off, int len) {
            int n = Math.min(len, available());
            System.arraycopy(pending, pos, b, off, n);
            pos += n;
            return n;
        }
    }, new OutputStream() {
        public void write(int b) {
            sent.write(b);
        }

        public void flush() {
            // Each flush discards any unread rest of the previous reply and exposes the next one,
            // or nothing when the queue is empty.
            pending = replies.isEmpty() ? new byte[0] : replies.poll();
            pos = 0;
        }
    }).createChannel();

    @Test
    public void dataGoesInPacketsOfAtMost2044BytesAndABusyPacketIsSentAgain() throws IOException {
        byte[] data = new byte[3000];
        Arrays.fill(data, (byte) 'x');
        replies.add(reply(0x0a));
        replies.add(reply(0x08));
        replies.add(reply(0x08));

        channel.getOutputStream().write(data);

        byte[] out = sent.toByteArray();
        // The 3000 bytes split as 2044 + 956, and each packet adds a 4-byte header. The first
        // packet goes out twice because its reply is 0x0a, giving 2048 + 2048 + 960.
        assertEquals(2048 + 2048 + 960, out.length);
        // Channel 1, code 2, then the length 0x07fc = 2044, high byte first.
        assertArrayEquals(new byte[] { 1, 2, 0x07, (byte) 0xfc }, Arrays.copyOfRange(out, 0, 4));
        assertArrayEquals(Arrays.copyOfRange(out, 0, 2048), Arrays.copyOfRange(out, 2048, 4096));
        // The last header carries 0x03bc = 956, the bytes left after one 2044-byte packet.
        assertArrayEquals(new byte[] { 1, 2, 0x03, (byte) 0xbc }, Arrays.copyOfRange(out, 4096, 4100));
    }

    @Test
    public void responseLengthTakesBothHeaderBytes() throws IOException {
        byte[] data = new byte[300];
        Arrays.fill(data, (byte) 7);
        replies.add(reply(0x08, data));

        InputStream in = channel.getInputStream();

        // The reply length 300 is sent as 0x01 0x2c; reading only the low byte would give 44.
        assertEquals(300, in.available());
        assertEquals(7, in.read());
        // Opening the input stream sent exactly one packet with code 3 and no data.
        assertArrayEquals(new byte[] { 1, 3, 0, 0 }, sent.toByteArray());
    }

    @Test
    public void printerErrorsFailTheWrite() {
        assertFails("Command failed", reply(0x09));
        assertFails("Invalid command", reply(0x0c));
        // Code 0x08 with a declared length of 0x0800 = 2048 and no data following.
        assertFails("Packet size is too big", new byte[] { (byte) 0x81, 0x08, 0x08, 0x00 });
    }

    @Test
    public void paperAndCoverBitsOfAResponseReachTheListenerWithThatResponse() throws Exception {
        final BlockingQueue<String> heard = new LinkedBlockingQueue<String>();
        channel.setListener(new PrinterListener() {
            public void onOnline(boolean online) {
                heard.add("online " + online);
            }

            public void onPaper(boolean reject) {
                heard.add("paper " + reject);
            }

            public void onCover(boolean reject) {
                heard.add("cover " + reject);
            }

            public void onAlarm() {
            }
        });
        // All three events come from this one reply code. A set is compared so the test does not
        // rely on their order, and each poll waits up to five seconds for events delivered later.
        replies.add(reply(0x38));

        channel.getOutputStream().write(new byte[] { 1 });

        Set<String> got = new HashSet<String>();
        for (int i = 0; i < 3; i++) {
            got.add(heard.poll(5, TimeUnit.SECONDS));
        }
        assertEquals(new HashSet<String>(Arrays.asList("online true", "paper true", "cover false")), got);
    }

    private void assertFails(String message, byte[] answer) {
        replies.add(answer);
        try {
            // fail throws an AssertionError, not an IOException, so it escapes the catch when the
            // write succeeds.
            channel.getOutputStream().write(new byte[] { 1 });
            fail(message);
        } catch (IOException e) {
            assertEquals(message, e.getMessage());
        }
    }

    /** A printer reply on channel 1: header (0x81, code, length) and data. */
    private static byte[] reply(int code, byte... data) {
        byte[] packet = new byte[4 + data.length];
        packet[0] = (byte) 0x81;
        packet[1] = (byte) code;
        // The length is stored big-endian, so 300 data bytes give 0x01 and 0x2c.
        packet[2] = (byte) (data.length >> 8);
        packet[3] = (byte) data.length;
        System.arraycopy(data, 0, packet, 4, data.length);
        return packet;
    }
}
