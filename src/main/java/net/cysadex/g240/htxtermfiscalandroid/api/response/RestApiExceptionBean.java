/*
 * Serializable error body with a numeric status and code, message_es, message_eu, a developer
 * message and a list of per-field errors; ApiException wraps it and reads these values back.
 */
package net.cysadex.g240.htxtermfiscalandroid.api.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RestApiExceptionBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Primitive ints default to 0, so a body with no status or code reads as 0, and
	 * ApiException.getStatus then hands 0 to HttpStatus.valueOf.
	 */
	private int status;
	
    private int code;
    
    private String message_es;
    
    private String message_eu;
    
    private String developerMessage;
    
    /**
     * Starts as an empty ArrayList, so addFieldError works on a bean made by either constructor.
     */
    private List<ErrorCampo> fieldErrors = new ArrayList<ErrorCampo>();
	
    public RestApiExceptionBean() {
    }
    
	public RestApiExceptionBean(final int status, final int code,
			final String message_es, final String message_eu, final String developerMessage) {
		this.status = status;
		this.code = code;
		this.message_es = message_es;
		this.message_eu = message_eu;
		this.developerMessage = developerMessage;		
	}
	
	public int getStatus() {
		return status;
	}

	public void setStatus(final int status) {
		this.status = status;
	}

	public int getCode() {
		return code;
	}

	public void setCode(final int code) {
		this.code = code;
	}

	public String getMessage_es() {
		return message_es;
	}

	public void setMessage_es(final String message_es) {
		this.message_es = message_es;
	}

	public String getMessage_eu() {
		return message_eu;
	}

	public void setMessage_eu(final String message_eu) {
		this.message_eu = message_eu;
	}

	public String getDeveloperMessage() {
		return developerMessage;
	}

	public void setDeveloperMessage(final String developerMessage) {
		this.developerMessage = developerMessage;
	}
	
	public List<ErrorCampo> getFieldErrors(){ return fieldErrors;}
	
	/**
	 * Replaces the list by reference; after passing null, addFieldError throws
	 * NullPointerException, and with an unmodifiable list it throws UnsupportedOperationException.
	 */
	public void setFieldErrors(final List<ErrorCampo> fieldErrors){ this.fieldErrors = fieldErrors;}
	
	/**
	 * Appends in call order without checking duplicates, so two errors for the same field both
	 * stay.
	 */
	public void addFieldError(final String field, final String message_es, final String message_eu) {
		ErrorCampo errorCampo = new ErrorCampo(field, message_es, message_eu);
		this.fieldErrors.add(errorCampo);
	}
	
}
