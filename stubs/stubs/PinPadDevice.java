// Stand-in for the card PIN pad (PUP version 14) that the card-payment library es.lorlavan.paysys
// drives (survey/paysys.md §4.6). It reads the library's frames (DLE STX, body, DLE ETX or DLE ETB for
// a piece with more to follow, 2 CRC bytes; body = code(4) + length(4) + fields) and answers with
// frames of the same form, one write per frame:
//   2000 init -> 2010 (serial number, buffer 1024, PUP 14); 2001 idle -> 2011;
//   1000 amount -> 1010 (card read) and, after the card reading time, 0100 with the card (track in
//   clear: PAN=YYMM...); the host's 0110 (online answer) -> 0101 with the EMV data (9F27 = 40, TC), and
//   with signature information when the card is verified by signature; the host's 0030 (signature
//   capture) -> 0040 with the signature; 0111 / 0020 / 0112 / 0210 need no answer; a DLE ETB piece
//   -> DLE ACK.
// Use:
//   PinPadDevice pad = PinPadDevice.start();      // TCP on 127.0.0.1:pad.port(); set the library's
//                                                 // PinPadConfiguration(2, ...) setAddrDestination /
//                                                 // setDestPort to pad.host() / pad.port()
//   PinPadDevice.attachBluetooth(socket);         // Robolectric: serve a BluetoothSocket's streams
//     (ShadowBluetoothDevice hands out one socket: get it with
//      device.createRfcommSocketToServiceRecord(PinPadDevice.SPP) before the library connects;
//      name the bonded ShadowBluetoothDevice PinPadDevice.NAME, bond it on the ShadowBluetoothAdapter)
//   PinPadDevice.attach(fromLibrary, toLibrary);  // any stream pair
//   pad.signature(true) makes the next cards ask for a signature; pad.decline(true) makes them
//   decline (9F27 = 00, AAC); pad.received() lists the codes
//   the pad got, in order; pad.stop() closes it.
package stubs;

import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public final class PinPadDevice {

    public static final String NAME = "PP-STANDIN-01";
    public static final UUID SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static final String PAN = "4548812049400004";
    public static final String EXPIRY = "2812";
    /** Time between the 1010 and the card message: the card being read. */
    private static final long CARD_READ_MS = 300;
    private static final int DLE = 0x10, STX = 0x02, ETX = 0x03, ETB = 0x17, ACK = 0x06;

    private final List<String> received = new ArrayList<String>();
    private volatile boolean signature;
    private volatile boolean decline;
    private volatile boolean stopped;
    private ServerSocket server;
    private final List<java.io.Closeable> open = new ArrayList<java.io.Closeable>();

    /** Listens on 127.0.0.1 (any free port) and serves each connection. */
    public static PinPadDevice start() {
        final PinPadDevice pad = new PinPadDevice();
        try {
            pad.server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Thread t = new Thread(() -> {
            while (!pad.stopped) {
                try {
                    Socket s = pad.server.accept();
                    pad.serve(s.getInputStream(), s.getOutputStream(), s);
                } catch (IOException e) {
                    return;
                }
            }
        }, "PinPadDevice-accept");
        t.setDaemon(true);
        t.start();
        return pad;
    }

    /** Serves a Robolectric BluetoothSocket: reads what the library writes, feeds what it reads. */
    public static PinPadDevice attachBluetooth(BluetoothSocket socket) {
        return attach(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
    }

    /** Serves one stream pair. */
    public static PinPadDevice attach(InputStream fromLibrary, OutputStream toLibrary) {
        PinPadDevice pad = new PinPadDevice();
        pad.serve(fromLibrary, toLibrary, null);
        return pad;
    }

    public String host() {
        return "127.0.0.1";
    }

    public int port() {
        return server.getLocalPort();
    }

    public PinPadDevice signature(boolean bySignature) {
        this.signature = bySignature;
        return this;
    }

    public PinPadDevice decline(boolean declines) {
        this.decline = declines;
        return this;
    }

    public synchronized List<String> received() {
        return new ArrayList<String>(received);
    }

    public void stop() {
        stopped = true;
        synchronized (open) {
            for (java.io.Closeable c : open) {
                try {
                    c.close();
                } catch (IOException ignored) {
                    // closing anyway
                }
            }
        }
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException ignored) {
            // closing anyway
        }
    }

    private void serve(final InputStream in, final OutputStream out, java.io.Closeable socket) {
        synchronized (open) {
            open.add(socket != null ? socket : in);
        }
        Thread t = new Thread(() -> {
            StringBuilder pieces = new StringBuilder();
            while (!stopped) {
                try {
                    int end = frame(in, pieces);
                    if (end == ETB) {
                        write(out, new byte[] {DLE, ACK});
                    } else if (end == ETX) {
                        String body = pieces.toString();
                        pieces.setLength(0);
                        answer(body, out);
                    } else {
                        return;
                    }
                } catch (IOException e) {
                    // A Robolectric pipe reports "Pipe broken" or "Write end dead" while the thread
                    // that last wrote into it is gone; the library writes again from another thread.
                    if (stopped || !("Pipe broken".equals(e.getMessage()) || "Write end dead".equals(e.getMessage()))) {
                        return;
                    }
                    pause(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "PinPadDevice");
        t.setDaemon(true);
        t.start();
    }

    /** Reads one frame, appends its body and returns ETX, ETB, or -1 at the end of the stream. */
    private static int frame(InputStream in, StringBuilder body) throws IOException {
        int b, prev = -1;
        while ((b = in.read()) >= 0 && !(prev == DLE && b == STX)) {
            prev = b;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        prev = -1;
        while (b >= 0 && (b = in.read()) >= 0) {
            if (prev == DLE && (b == ETX || b == ETB)) {
                in.read();
                in.read();
                byte[] all = bytes.toByteArray();
                body.append(new String(all, 0, all.length - 1, StandardCharsets.ISO_8859_1));
                return b;
            }
            bytes.write(b);
            prev = b;
        }
        return -1;
    }

    private void answer(String body, OutputStream out) throws IOException, InterruptedException {
        String code = body.length() < 4 ? "" : body.substring(0, 4);
        synchronized (this) {
            received.add(code);
        }
        if (code.equals("2000")) {
            send(out, "2010", "SN000000001" + "00001024" + "001001001" + "010101" + "STANDIN1" + "0100" + "14" + "0101");
        } else if (code.equals("2001")) {
            send(out, "2011", "0000");
        } else if (code.equals("1000")) {
            send(out, "1010", "0000");
            Thread.sleep(CARD_READ_MS);
            String track = PAN + "=" + EXPIRY + "2011234567890";
            send(out, "0100", "06" + PAN.substring(0, 6) + "201" + "0" + "0"
                    + String.format(Locale.ROOT, "%04d", track.length()) + track + "0000" + zeros(30));
        } else if (code.equals("0110")) {
            String emv = "9F2701" + (decline ? "00" : "40") + "9F2608A1B2C3D4E5F60718" + body.substring(8);
            String fields = "06" + PAN.substring(0, 6) + "0" + "0" + String.format(Locale.ROOT, "%04d", emv.length())
                    + emv + "0000" + zeros(30) + "000001";
            if (signature) {
                fields += "@0002" + "0001" + "0000";
            }
            send(out, "0101", fields);
        } else if (code.equals("0030")) {
            String sign = "5349474E4154555245";
            send(out, "0040", "0001" + String.format(Locale.ROOT, "%04d", sign.length()) + sign);
        }
    }

    private static String zeros(int n) {
        return new String(new char[n]).replace('\0', '0');
    }

    /** Frames code + length + fields: DLE STX body DLE ETX CRC-16/CCITT(body DLE ETX), high byte first. */
    private static void send(OutputStream out, String code, String fields) throws IOException {
        String body = code + String.format(Locale.ROOT, "%04d", 8 + fields.length()) + fields;
        byte[] b = body.getBytes(StandardCharsets.ISO_8859_1);
        byte[] frame = new byte[b.length + 6];
        frame[0] = DLE;
        frame[1] = STX;
        System.arraycopy(b, 0, frame, 2, b.length);
        frame[b.length + 2] = DLE;
        frame[b.length + 3] = ETX;
        int crc = 0;
        for (int i = 2; i < b.length + 4; i++) {
            crc ^= (frame[i] & 0xFF) << 8;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        frame[b.length + 4] = (byte) (crc >> 8);
        frame[b.length + 5] = (byte) crc;
        write(out, frame);
    }

    private static void write(OutputStream out, byte[] bytes) throws IOException {
        synchronized (out) {
            out.write(bytes);
            out.flush();
        }
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
    }
}
