package com.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class controls printers according to a packet protocol over serial
 * lines.
 * <p>
 * Each packet starts with four header bytes: the channel number, the packet
 * code, and the high and low byte of the packet data size, followed by the
 * packet data.
 * 
 */
public final class Transport {

	/** The input stream connected to the printer. */
	InputStream input;

	/** The output stream connected to the printer. */
	OutputStream output;

	/**
	 * Creates a new transport for the specified streams.
	 * 
	 * @param in
	 *            the input stream used for reading from the printer.
	 * @param out
	 *            the output stream used for writing to the printer.
	 */
	public Transport(InputStream in, OutputStream out) {
		if (in == null)
			throw new NullPointerException("The in is null");
		if (out == null)
			throw new NullPointerException("The out is null");
		input = in;
		output = out;
	}

	/**
	 * Creates a new channel associated with this serial line.
	 * 
	 * @return a new created channel.
	 */
	public final Channel createChannel() {
		return new Channel(this, this);
	}

	/**
	 * Checks whether the specified transport is ready or not.
	 * 
	 * @return <code>true</code> if the transport is ready, returns
	 *         <code>false</code> else.
	 * @throws IOException
	 *             if an I/O error occurs.
	 */
	public final synchronized boolean checkReady() throws IOException {
		byte[] buffer = new byte[4];
		output.write(buffer);
		output.flush();
		long timeout = System.currentTimeMillis() + 500;
		int offset = 0;
		while (offset < buffer.length) {
			if (input.available() > 0) {
				int n = input.read();
				if (n == -1)
					return false;
				buffer[offset++] = (byte) (n & 0xff);
			} else if (System.currentTimeMillis() <= timeout) {
				try {
					Thread.currentThread().sleep(10);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			} else
				return false;
		}
		while (input.available() > 0) // Discards any extraneous bytes
			input.read();
		return true;
	}

}
