/*
 * Response type that adds no fields or parsing to the generic response; it is built from a raw
 * reply or from a processing failure.
 */
package es.lorlavan.paysys.Operative.Managers;

import es.lorlavan.paysys.exception.ProcessingException;

public class RedCLSCloseConnectionPinPadResponse extends
		RedCLSGenericOperativeResponse {

	protected RedCLSCloseConnectionPinPadResponse(String rawResponse) {
		super(rawResponse);
	}

	protected RedCLSCloseConnectionPinPadResponse(ProcessingException ex) {
		super(ex);
	}

}
