/*
 * Checked exception with only the implicit default constructor and no fields.
 */
package es.lorlavan.paysys.exception;

public final class SimpleException extends Exception {

}
