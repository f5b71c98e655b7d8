package com.printer;

/**
 * This class is used to store settings used for a printer.
 * 
 */
final class PrinterSettings {

	final Printer owner;

	/** The printing mode of the printer. */
	public int mode;

	/** The timeout of the printer. */
	public int timeout;

	/** The threshold setting of the printer. */
	public int threshold;

	/** The offset value on the x-axis. */
	public int offsetX;

	/** The offset value on the y-axis. */
	public int offsetY;

	/**
	 * Creates default settings for a printer.
	 */
	PrinterSettings(Printer owner) {
		this.owner = owner;
	}

}
