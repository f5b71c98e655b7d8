/*
 * Holds one field name with its message_es and message_eu texts;
 * RestApiExceptionBean.addFieldError builds these and ApiException.getFieldErrors returns them.
 */
package net.cysadex.g240.htxtermfiscalandroid.api.response;

public class ErrorCampo {
	
	private String field;
	
	private String message_es;

	private String message_eu;
	
	/**
	 * The only constructor, so creating one always supplies all three values; the setters can
	 * change them later.
	 */
	public ErrorCampo(String field, String message_es, String message_eu) {
		this.field = field;
		this.message_es = message_es;
		this.message_eu = message_eu;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getMessage_es() {
		return message_es;
	}

	public void setMessage_es(String message_es) {
		this.message_es = message_es;
	}

	public String getMessage_eu() {
		return message_eu;
	}

	public void setMessage_eu(String message_eu) {
		this.message_eu = message_eu;
	}

}
