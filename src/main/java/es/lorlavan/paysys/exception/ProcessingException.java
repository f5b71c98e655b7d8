package es.lorlavan.paysys.exception;

import es.lorlavan.paysys.support.DebugLog;

/**
 * <P>
 * Exception raised when a library process fails. It keeps the message and an error code,
 * and logs both when created.
 */
public final class ProcessingException extends Exception {

	private String message = null;
	private int errorCode = -1;

	public ProcessingException (
			final Exception e,
			final String message,
			final int errorCode) {

		this (message, errorCode);

		setStackTrace (e.getStackTrace ());

		printStackTrace ();

	}


	public ProcessingException (
			final String message,
			final int errorCode) {

		super (message);

		/** The error code. */
		this.errorCode = errorCode;
		this.message = message;

		if (message != null) {
			DebugLog.logLong ("TPVLibrary - RedCLSProcesoErroneoException", "Message:" + message
					+ " -- ErrorCode:" + errorCode);
		}
	}


	/**
	 * Gets the message.
	 * 
	 * @return Message exception
	 */
	public final String getMessageText () {
		return message;
	}


	/**
	 * Sets the message.
	 * 
	 * @param text
	 *            message exception
	 */
	public final void setMessageText (final String text) {
		this.message = text;
	}


	/**
	 * Gets the error code associated to an exception.
	 * 
	 * @return the errorCode
	 */
	public final int getErrorCode () {
		return errorCode;
	}
}
