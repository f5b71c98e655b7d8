package net.cysadex.g240.htxtermfiscalandroid.exception;

/**
 * Excepción utilizada en esta APP para envolver any Exception.
 * 
 * @see Exception
 * 
 */
public final class WrappedException extends Exception {

	public WrappedException() {

		super();
	}

	/**
	 * Keeps the original failure as the cause, so its stack trace stays attached.
	 */
	public WrappedException(String message, Throwable cause) {

		super(message, cause);
	}
}
