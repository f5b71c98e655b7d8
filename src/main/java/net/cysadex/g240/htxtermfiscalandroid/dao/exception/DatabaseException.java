/*
 * Unchecked exception for database failures, so SQLite errors can leave code whose signatures
 * cannot declare SQLException, as in DatabaseHelper.
 */
package net.cysadex.g240.htxtermfiscalandroid.dao.exception;

public class DatabaseException extends RuntimeException {

	private static final long serialVersionUID = 5457335601272792423L;

	public DatabaseException() {
	}

	public DatabaseException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public DatabaseException(String detailMessage) {
		super(detailMessage);
	}

	public DatabaseException(Throwable throwable) {
		super(throwable);
	}

}
