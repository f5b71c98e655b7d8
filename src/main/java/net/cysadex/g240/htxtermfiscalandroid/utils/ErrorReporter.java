package net.cysadex.g240.htxtermfiscalandroid.utils;

import android.util.Log;

import org.acra.ACRA;

/**
 * Logs a handled error and hands it to ACRA as a silent report.
 */
public final class ErrorReporter {

	private ErrorReporter() {
	}

	public static void report(final Throwable e) {
		Log.e("ErrorReporter", "report()", e);
		ACRA.getErrorReporter().handleSilentException(e);
	}
}
