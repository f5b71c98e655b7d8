package es.lorlavan.paysys.codec;

/**
 * Field helpers for the framed pin pad messages: reads fields out of a message, pads numeric
 * fields, unframes a frame and computes its checksum.
 * A frame is DLE STX + body + DLE ETX (DLE ETB for a fragment with more to follow) + 2 CRC bytes,
 * high byte first.
 */
public final class ByteFieldReader {

	private static final byte DLE = 0x10;
	private static final byte ETX = 0x03;
	private static final byte ETB = 0x17;

	private ByteFieldReader() {
	}

	/**
	 * Text of the field between two positions of the message, both included. An end before the
	 * start gives an empty field.
	 */
	public static String readField(byte[] msg, int from, int to) {
		if (to < from) {
			return "";
		}
		return new String(msg, from, to - from + 1);
	}

	/**
	 * Same as readField.
	 */
	public static String extract(byte[] msg, int from, int to) {
		return readField(msg, from, to);
	}

	/**
	 * Left-pads the value with '0' up to the given width.
	 */
	public static String pad(String value, int width) {
		StringBuilder sb = new StringBuilder();
		for (int i = value.length(); i < width; i++) {
			sb.append('0');
		}
		return sb.append(value).toString();
	}

	/**
	 * Same as pad.
	 */
	public static String padLeft(String value, int width) {
		return pad(value, width);
	}

	/**
	 * CRC-16/CCITT (polynomial 0x1021, initial value 0) of the given characters, each taken as
	 * one byte.
	 */
	public static int checksum(char[] data) {
		int crc = 0;
		for (char c : data) {
			crc ^= (c & 0xFF) << 8;
			for (int i = 0; i < 8; i++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
		}
		return crc & 0xFFFF;
	}

	/**
	 * Checks the two CRC bytes that follow the DLE ETX against the CRC of everything between the
	 * DLE STX and them (body and DLE ETX).
	 *
	 * @param frame    the received frame
	 * @param afterEtx position right after the DLE ETX
	 */
	public static boolean checkCrc(byte[] frame, int afterEtx) {
		if (afterEtx + 1 >= frame.length) {
			return false;
		}
		char[] data = new char[afterEtx - 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (char) (frame[i + 2] & 0xFF);
		}
		int crc = checksum(data);
		return (byte) ((crc >> 8) & 0xFF) == frame[afterEtx] && (byte) (crc & 0xFF) == frame[afterEtx + 1];
	}

	/**
	 * Number of bytes between the DLE STX and the first DLE ETX (or DLE ETB); without one, the
	 * bytes after the DLE STX up to the two CRC bytes.
	 */
	public static int messageLength(byte[] frame) {
		for (int x = 2; x < frame.length - 1; x++) {
			if (frame[x] == DLE && (frame[x + 1] == ETX || frame[x + 1] == ETB)) {
				return x - 2;
			}
		}
		return Math.max(frame.length - 4, 0);
	}

	/**
	 * The body of a frame (between DLE STX and DLE ETX) as text.
	 */
	public static String readText(byte[] frame) {
		return new String(frame, 2, messageLength(frame));
	}

	/**
	 * The body of an already framed message, to frame it again in pieces.
	 */
	public static String readString(byte[] frame) {
		return readText(frame);
	}

	/**
	 * Same as readString.
	 */
	public static String toFrameString(byte[] frame) {
		return readText(frame);
	}
}
