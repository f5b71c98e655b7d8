package net.cysadex.g240.htxtermfiscalandroid.exception;

/**
 * Excepción <i>Checked</i> simple utilizada en esta APP.
 * 
 * @see Exception
 * 
 */
public final class SimpleException extends Exception {

	public SimpleException() {

		super();
	}

	/**
	 * Checked, so callers must catch or declare it; it carries a message only, no cause.
	 */
	public SimpleException(String detailMessage) {

		super(detailMessage);
	}

}
