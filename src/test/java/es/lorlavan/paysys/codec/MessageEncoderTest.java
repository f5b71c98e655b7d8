package es.lorlavan.paysys.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.lorlavan.paysys.Operative.data.PinPadConfiguration;
import es.lorlavan.paysys.exception.ProcessingException;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

/** PIN pad frames: DLE STX, body with its length, DLE ETX (DLE ETB for a piece), CRC high byte first. */
public class MessageEncoderTest {

    @Test
    public void frameCarriesItsLengthEndMarkAndCrcAndParsesBack() {
        byte[] frame = MessageEncoder.buildBaseMessage("abc");
        String body = "00200019" + "0001@003abc";
        byte[] head = ("\u0010\u0002" + body + "\u0010\u0003").getBytes(StandardCharsets.US_ASCII);

        assertArrayEquals(head, Arrays.copyOf(frame, head.length));
        assertEquals(head.length + 2, frame.length);
        int crc = ByteFieldReader.checksum((body + "\u0010\u0003").toCharArray());
        assertEquals((byte) (crc >> 8), frame[head.length]);
        assertEquals((byte) crc, frame[head.length + 1]);
        assertEquals(0x31c3, ByteFieldReader.checksum("123456789".toCharArray()));
        assertEquals(body, ByteFieldReader.readText(frame));
        assertTrue(ByteFieldReader.checkCrc(frame, head.length));
        frame[5]++;
        assertFalse(ByteFieldReader.checkCrc(frame, head.length));

        byte[] piece = MessageEncoder.frameMessage("0111LLLL12", true);
        assertEquals(0x17, piece[piece.length - 3]);
        assertEquals("0111001012", ByteFieldReader.readText(piece));
    }

    @Test
    public void replyWithoutFrameMarksIsRefused() {
        assertRefused(new byte[] { 0x10, '0', '1', '0', '0', 0x10, 0x03, 0, 0 });
        assertRefused(new byte[] { 0x10, 0x02, '0', '1', '0', '0', '0', '0' });
    }

    @Test
    public void replyWithABadCrcOrEndingInAPieceMarkIsRefused() {
        byte[] reply = MessageEncoder.frameMessage("2011LLLL0000", false);
        reply[10]++;
        assertRefused(reply);
        assertRefused(new byte[] { 0x10, 0x02, '2', '0', '1', '1', 0x10, 0x17 });
    }

    private static void assertRefused(byte[] reply) {
        try {
            ResponseParser.parseResponse(new PinPadConfiguration(), reply);
            fail();
        } catch (ProcessingException e) {
            assertEquals(1011, e.getErrorCode());
        }
    }
}
