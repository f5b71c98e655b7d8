/*
 * Wraps Android's Log behind one static flag that starts false, so nothing is written until
 * setEnabled(true) is called; logLong splits long messages into error-level pieces of at most 4000
 * characters.
 */
package es.lorlavan.paysys.support;

import android.util.Log;

public final class DebugLog {

	private static boolean enabled = false;

	public static void setEnabled(final boolean enable) {

		enabled = enable;
	}

	public static void warn(final String tag, final String message) {
		if (enabled) {
			Log.w(tag, message);
		}
	}

	public static void error(final String tag, final String message, final Throwable throwable) {
		if (enabled) {
			Log.e(tag, message, throwable);
		}
	}

	public static void info(final String tag, final String message) {

		if (enabled) {
			Log.i(tag, message);
		}
	}

	public static void logLong(final String tag, final String message) {
		if (enabled) {
			int maxLogSize = 4000;
			// Runs length/4000 + 1 times: a 9000-character message gives the pieces 0-4000,
			// 4000-8000 and 8000-9000.
			for(int i = 0; i <= message.length() / maxLogSize; i++) {
				int start = i * maxLogSize;
				int end = (i+1) * maxLogSize;
				end = end > message.length() ? message.length() : end;
				Log.e(tag, message.substring(start, end));
			}
		}
	}

	public static void debug(final String tag, final String message) {

		if (enabled) {
			Log.d(tag, message);
		}
	}
}
