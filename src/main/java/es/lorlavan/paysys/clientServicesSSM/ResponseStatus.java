/*
 * Passed to ResponseParser.processResponse and read back by RequestSender, which parses the body
 * only when statusCode is 200. The status starts at 0 and the error code at -1.
 */
package es.lorlavan.paysys.clientServicesSSM;

public final class ResponseStatus {
	private int statusCode = 0;
	private int errorCode = -1;
	private String statusText = "";
	
	public final int getStatusCode() {
		return statusCode;
	}
	
	public final void setStatusCode(final int _statusCode) {
		statusCode = _statusCode;
	}
	
	public final void setStatusText(final String _statusText) {
		statusText = _statusText;
	}
	
	public final String getStatusText() {
		return statusText;
	}
	
	public final void setErrorCode(final int _errorCode) {
		errorCode = _errorCode;
	}
}
