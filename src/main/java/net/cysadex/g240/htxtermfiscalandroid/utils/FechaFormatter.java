package net.cysadex.g240.htxtermfiscalandroid.utils;

import org.joda.time.DateTime;

/**
 * Date and time texts of the ticket screens, in the "dd/MM/yyyy HH:mm" form used for tickets.
 */
public final class FechaFormatter {

	private static final String PATRON = "dd/MM/yyyy HH:mm";

	private FechaFormatter() {
	}

	/**
	 * Ticket dates and the last sync time in the lists.
	 */
	public static String format(long millis) {
		return new DateTime(millis).toString(PATRON);
	}

	/**
	 * The date chosen for a manual document, in its field.
	 */
	public static String formatField(long millis) {
		return new DateTime(millis).toString(PATRON);
	}

	/**
	 * The date label in the header of the issue screen.
	 */
	public static String formatLabel(long millis) {
		return new DateTime(millis).toString(PATRON);
	}

	/**
	 * The live clock of the issue screen.
	 */
	public static String formatNow() {
		return formatLabel(System.currentTimeMillis());
	}
}
