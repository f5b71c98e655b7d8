package com.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class is used to control printers according to a customized protocol
 * over serial lines. The channel independently transfers a continuous stream of
 * data, such as text and image data, relative to a serial protocol.
 * 
 */
public final class Channel {

	/**
	 * The serial port associated with this channel.
	 */
	final Transport owner;
	
	/**
	 * The transport port which this channel is opened through.
	 */
	Transport transport;

	/**
	 * The channel number.
	 */
	private int channel;

	/**
	 * The input stream that received data from the specified transport for this
	 * channel .
	 */
	private InputStream input;

	/**
	 * The output stream that sent data to the specified transport for this
	 * channel.
	 */
	private OutputStream out;

	/**
	 * The buffer used for streams sent and received.
	 */
	private byte[] buffer;
	
	/**
	 * The length of bytes in the buffer.
	 */
	private int length;
	
	/** The status of this channel. */
	int status;

	/** The listener of the printer. */
	private PrinterListener listener;
	
	/** The last online state reported to the listener. */
	private boolean flag8; 
	
	/** The last paper state reported to the listener. */
	private boolean flag10; 
	
	/** The last cover state reported to the listener. */
	private boolean flag20; 

	/**
	 * Creates a channel for the specified transport.
	 * 
	 * @param owner
	 *            the transport port to which this channel attaches.
	 * @param transport
	 *            the transport port which this channel is opened through.
	 */
	Channel(Transport owner, Transport transport) {
		this.owner = owner;
		this.transport = transport;
		this.channel = 1;
		this.input = transport.input;
		this.out = transport.output;
		this.buffer = new byte[2048];
		this.length = 0;
		this.status = 0;
		this.listener = null;
		this.flag20 = false;
	}

	/**
	 * Sets listener for the specified transport.
	 * 
	 * @param listener
	 *            the status listener.
	 */
	public final void setListener(PrinterListener listener) {
		this.listener = listener;
	}

	/**
	 * Event notification on the online status of printer.
	 * 
	 * @param online
	 *            <code>true</code> if the printer is online, returns
	 *            <code>false</code> else.
	 */
	private void notifyFlag8(final boolean online) {
		if (listener != null) {
			final PrinterListener listener = this.listener;
			new Thread(new Runnable() {
                
                public void run() {
                    listener.onOnline(online);
                }
            }).start();
		}
	}
	
	/**
	 * Event notification on the status of paper.
	 * 
	 * @param reject
	 *            <code>true</code> if the paper is empty, returns
	 *            <code>false</code> if the resources are adequate.
	 */
	private void notifyFlag10(final boolean reject) {
		if (listener != null) {
			final PrinterListener listener = this.listener;
			new Thread(new Runnable() {

                public void run() {
                    listener.onPaper(reject);
                }
            }).start();		
		}
	}
	
	/**
	 * Event notification on the status of the printer cover.
	 * 
	 * @param reject
	 *            the reported cover state.
	 */
	private void notifyFlag20(final boolean reject) {
		if (listener != null) {
			final PrinterListener listener = this.listener;
			new Thread(new Runnable() {
                
                public void run() {
                    listener.onCover(reject);
                }
            }).start();
		}
	}

	/**
	 * Sends packet to the networked device.
	 * 
	 * @param code
	 *            the code of the packet.
	 * @param buffer
	 *            the data to send.
	 * @param offset
	 *            the start offset in the source data.
	 * @param length
	 *            the number of bytes to write.
	 * @throws IOException
	 *             if an I/O error occurs.
	 */
	final void sendPacket(int code, byte[] buffer, int offset, int length)
			throws IOException {
		this.length = 0;
		this.buffer[this.length++] = (byte) channel;
		this.buffer[this.length++] = (byte) code;
		this.buffer[this.length++] = (byte) (buffer == null ? 0 : length >> 8);
		this.buffer[this.length++] = (byte) (buffer == null ? 0 : length & 0xff);
		if (buffer != null && length > 0) {
			System.arraycopy(buffer, offset, this.buffer, this.length, length);
			this.length += length;
		}
		out.write(this.buffer, 0, this.length);
		out.flush();
	}

	
	/**
	 * Reads the specified number of bytes, blocking until all bytes are read.
	 * @param buffer
	 *            the buffer to get bytes.
	 * @param offset
	 *            the start offset in the array at which the data are written.
	 * @param length
	 *            the length of data to write.
	 * @throws IOException
	 *             if an I/O error occurs
	 */
	private void readFully(byte[] buffer, int offset, int length)
			throws IOException {
		long timeout = System.currentTimeMillis() + 3000;
		int count = 0;
		while (count < length) {
			int n = 0;
			int available = this.input.available();
			if (available > 0)
				n = this.input.read(buffer, offset + count, length - count < available ? length - count
						: available);
			if (n == -1)
				throw new IOException("The end of the stream is reached");
			else if (n > 0) {
				count += n;
			} else if (timeout < System.currentTimeMillis())
				throw new IOException("Protocol read timed out");
			else {
				try {
					Thread.currentThread().sleep(10);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads a packet header from the stream. For headers without the high bit
	 * of the first byte set, the status bits are passed on to the listener.
	 * 
	 * @throws IOException
	 *             if an I/O error occurs or the data unavailable.
	 */
	private void readPacket() throws IOException {
		readFully(buffer, 0, 4);
		length = 4;
		if ((buffer[0] & 0xff & 0x80) != 0)
			return;
		int n = (buffer[2] & 0xff) << 8 | buffer[3] & 0xff;
		if ((n & 0x0001) > 0 && listener != null) {
			new Thread(new Runnable() {
                
                public void run() {
                    // this status bit is not reported to the listener
                }
            }).start();
		}
		if ((n & 0x0002) > 0 && listener != null) {
			new Thread(new Runnable() {
                
                public void run() {
                    // this status bit is not reported to the listener
                }
            }).start();
		}
		if ((n & 0x0004) > 0 && flag20) {
			notifyFlag20(true);
			flag20 = false;
		}
		if ((n & 0x0010) > 0 && listener != null) {
			final PrinterListener listener = this.listener;
			new Thread(new Runnable() {
                
                public void run() {
                    listener.onAlarm();
                }
            }).start();
		}
		if ((n & 0x0020) > 0 && !flag20) {
			notifyFlag20(false);
			flag20 = true;
		}	
	}

	/**
	 * Waits for an incoming response from the networked device.
	 * 
	 * @throws IOException
	 *             if an I/O error occurs or some errors returned from the
	 *             device.
	 */
	final void waitForResponse() throws IOException {
		int channel, code;
		do {
			readPacket();
			channel = (buffer[0] & 0xff) ^ 0x80;
		} while (channel != this.channel);
		code = buffer[1] & 0xff;
		int n = (buffer[2] & 0xff) << 8 | buffer[3] & 0xff;
		if (n > 0) {
			if (n > 2048 - 4)
				throw new IOException("Packet size is too big");
			readFully(buffer, 4, n);
		}
		this.length = n + 4;
		if (this.channel != channel)
			throw new IOException("Wrong packet channel");
		if (this.channel == 1) {
			if ((code & 0x1) > 0)
				throw new IOException("Command failed");
			if ((code & 0x4) > 0)
				throw new IOException("Invalid command");
			if ((code & 0x8) > 0) { // Online status
				if (!flag8) {
					notifyFlag8(true);
					flag8 = true;
				}
			} else if (flag8) {
				notifyFlag8(false);
				flag8 = false;
			}
			if ((code & 0x10) > 0) { // Paper status
				if (!flag10) {
					notifyFlag10(true);
					flag10 = true;
				}
			} else if (flag10) {
				notifyFlag10(false);
				flag10 = false;
			}
			if ((code & 0x20) > 0) { // Cover status
				if (!flag20) {
					notifyFlag20(false);
					flag20 = true;
				}
			} else if (flag20) {
				notifyFlag20(true);
				flag20 = false;
			}
		}
		this.status = code;
	}

	/**
	 * Discards all incoming bytes immediately.
	 * 
	 * @throws IOException
	 *             if an I/O error occurs.
	 */
	final void discardInput() throws IOException {
		while (input.available() > 0)
			input.read();
	}

	/**
	 * Reads response from printer.
	 * 
	 * @param buffer
	 *            the output buffer.
	 * @param length
	 *            the maximum length of data to be read.
	 * @return actual length of data read.
	 * @throws IOException
	 *             if an I/O error occurs.
	 */
	final int readResponse(byte[] buffer, int length) throws IOException {
		synchronized (transport) {
			discardInput();
			sendPacket(3, null, 0, 0); // read response
			waitForResponse();
			int n = this.length - 4;
			if (length < n)
				throw new IOException("Too much data in protocol packet");
			for (int i = 0; i < n; i++)
				buffer[0 + i] = this.buffer[4 + i];
			return n;
		}
	}

	/**
	 * Polled the channel to check for incoming data.
	 * 
	 * @throws IOException
	 *             if an I/O error occurs.
	 */
	public final void poll() throws IOException {
		synchronized (transport) {
			if (input.available() > 0)
				readPacket();
		}
	}

	/**
	 * Returns an input stream used for the channel to read data from the
	 * networked device.
	 * 
	 * @return an input stream for reading bytes from the printer port.
	 */
	public final InputStream getInputStream() {
		InputStream in = new InputStream() {

			/** Whether this stream has been closed. */
			private boolean closed = false;
			
			/** The buffer used to contain received data. */
			private byte[] buffer = new byte[2048 - 4];
			
			private int offset = 0;
			
			private int n = 0;

			/**
			 * Returns the size of received data at this time in this stream.
			 * 
			 * @return the number of received bytes.
			 * @throws IOException
			 *             if the stream is closed or an I/O error occurs.
			 */
			public final int available() throws IOException {
				if (closed)
					throw new IOException("The stream is closed");
				if (n == 0) {
					offset = 0;
					n = readResponse(buffer, buffer.length);
				}
				return n;
			}
			
			/**
			 * Reads the next byte of data from the input stream, waiting until
			 * data is available.
			 * 
			 * @return the next byte of data.
			 * @throws IOException
			 *             if the stream is closed or an I/O error occurs.
			 */
			public final int read() throws IOException {
				while (available() == 0){
					try {
						Thread.currentThread().sleep(50);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
				}
				n--;
				return buffer[offset++] & 0xff;
			}
			
			/**
			 * Closes this stream. A closed stream cannot perform input
			 * operations and cannot be reopened.
			 */
			public final void close() {
				closed = true;
			}
			
		};
		return in;
	}

	/**
	 * Returns an output stream for the channel to write data to the serial
	 * line.
	 * 
	 * @return an output stream for writing bytes to the networked device.
	 */
	public final OutputStream getOutputStream() {
		OutputStream out = new OutputStream() {
			
			/**
			 * The buffer which temporarily stores one byte of data for
			 * processing the method write( int b).
			 */
			private byte[] single;
			
			/** Whether this stream has been closed. */
			private boolean closed = false;
			
			/**
			 * Writes the low-byte of specified int value. The high-byte of the
			 * parameter is ignored.
			 * 
			 * @param b
			 *            the specified byte.
			 * @throws IOException
			 *             if the stream is closed or an I/O error occurs.
			 */
			public final void write(int b) throws IOException {
				if (single == null)
					single = new byte[1];
				single[0] = (byte) (b & 0xff);
				write(single);
			}
			
			/**
			 * Writes the specified number of bytes from the given array of
			 * bytes, starting at the given offset.
			 * 
			 * @param b
			 *            the data buffer.
			 * @param offset
			 *            the start offset in the data.
			 * @param length
			 *            the number of bytes to write.
			 * @throws IOException
			 *             if the stream is closed or an I/O error occurs.
			 */
			public final void write(byte[] b, int offset, int length)
					throws IOException {
				if (closed)
					throw new IOException("The stream is closed");
				synchronized (transport) {
					discardInput();
					if (b != null) {
						int pos = offset;
						int remain = length;
						while (remain > 0) {
							int n = remain;
							if (n > 2048 - 4)
								n = 2048 - 4;
							sendPacket(2, b, pos, n);
							waitForResponse();
							if ((status & 2) > 0) { 
								// resend the same chunk after a short pause
								try {
									Thread.currentThread().sleep(50);  
								} catch (InterruptedException ex) {
									ex.printStackTrace();
								}
								continue;
							}
							pos += n;
							remain -= n;
						}
					}
				}
			}
			
			/**
			 * Writes the specified data to this output stream.
			 * 
			 * @param b
			 *            the data.
			 * @throws IOException
			 *             if the stream is closed or an I/O error occurs.
			 */
			public final void write(byte[] b) throws IOException {
				write(b, 0, b.length);
			}
			
			/**
			 * Closes this stream. A closed stream cannot perform output
			 * operations and cannot be reopened.
			 */
			public final void close() {
				closed = true;
			}
		};
		return out;
	}

}
