/*
 * Response type that adds no fields or parsing to the generic response; built with no arguments,
 * it keeps the base result code of -1.
 */
package es.lorlavan.paysys.Operative.Managers;

import es.lorlavan.paysys.exception.ProcessingException;

public class RedCLSInitPinPadResponse extends RedCLSGenericOperativeResponse {

	protected RedCLSInitPinPadResponse() {
	}

	protected RedCLSInitPinPadResponse(final String rawResponse) {
		super(rawResponse);
	}

	protected RedCLSInitPinPadResponse(final ProcessingException ex) {
		super(ex);
	}

}
