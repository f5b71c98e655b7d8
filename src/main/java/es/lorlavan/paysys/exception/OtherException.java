/*
 * Checked exception carrying no message, cause or extra fields.
 */
package es.lorlavan.paysys.exception;

public final class OtherException extends Exception {
	 public OtherException () {
		super();
	}
}
