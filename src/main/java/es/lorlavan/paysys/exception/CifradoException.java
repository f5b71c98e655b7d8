package es.lorlavan.paysys.exception;

import es.lorlavan.paysys.support.DebugLog;

/**
 * Manages encription errors
 *
 */
public final class CifradoException extends Exception {
	
	/** Constant TAG has values named "RedCLSCifradoException"
	 */
	private static final String TAG = "RedCLSCifradoException";

	public CifradoException () {
	}

	public CifradoException (
			final String message) {

		super (message);
		
		if (message != null) {
			DebugLog.warn (TAG, "" + message);
		}	
	}
}
