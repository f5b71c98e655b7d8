package com.printer;

/**
 * This class is used to store vendor specific data by
 * <code>Printer</code>.
 * 
 */
public final class PrinterStatus {

	/**
	 * The vendor specific data returned by
	 * <code>readStatus</code>.
	 */
	protected byte[] data;

	/**
	 * Creates a new printer status with the specified data.
	 * 
	 * @param data
	 *            vendor specific data of printer status.
	 */
	public PrinterStatus(byte[] data) {
		if (data == null)
			throw new NullPointerException("The data is null");
		if (data.length != 32)
			throw new IllegalArgumentException("The data.length!=32");
		this.data = new byte[data.length];
		System.arraycopy(data, 0, this.data, 0, this.data.length);
	}
	
	/**
	 * Gets the string representation of the printer status message.
	 * 
	 * @return this printer status as a String
	 */
	public final String getStatusText() {
		return new String(data, 0, 22).trim();
	}

}
