package es.lorlavan.paysys.Operative.Managers;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.PrintWriter;
import java.io.StringWriter;

import es.lorlavan.paysys.exception.ProcessingException;

/**
 * Abstract, so it has no CREATOR; each concrete subclass supplies its own.
 */
@SuppressLint("ParcelCreator")
public abstract class RedCLSGenericOperativeResponse implements Parcelable {
	
	/**
	 * -1 marks a response built by the no-argument constructor; the raw-response constructor sets
	 * 0 and subclasses may overwrite it.
	 */
	private int resultCode = -1;
	private String rawResponse = null;
	private String message = null;
	private String stackTrace = null;

	/**
	 * Builds a response from the raw response returned by the server.
	 * @param rawResponse the raw response
	 */
	protected RedCLSGenericOperativeResponse(final String rawResponse) {
		resultCode = 0;
		this.rawResponse = rawResponse;
	}
	
	/**
	 * Returns the result code and all the data from a failed operation.
	 * @param ex ProcessingException describing the failure.
	 */
	protected RedCLSGenericOperativeResponse(final ProcessingException ex) {
		setFromException(ex);
	}
	
	/**
	 * Constructor used by parcelable interface
	 * @param in Parcel to reconstruct the POJO object
	 */
	protected RedCLSGenericOperativeResponse(final Parcel in) {
		// Order is resultCode, rawResponse, message, stackTrace, matching writeToParcel;
		// subclasses read their own fields after these.
		resultCode = in.readInt();
		rawResponse = in.readString();
		message = in.readString();
		stackTrace = in.readString();
	}

	protected RedCLSGenericOperativeResponse() {}
	
	protected final void setResultCode(int rc) {
		resultCode = rc;
	}
	
	protected final void setFromException(final ProcessingException exception) {
		resultCode = exception.getErrorCode();
		message = exception.getMessageText();
		final StringWriter stringWriter = new StringWriter();
		// The trace is kept as text so it survives parcelling along with the code and message.
		exception.printStackTrace(new PrintWriter(stringWriter));
		stackTrace = stringWriter.toString();
	}
	
	protected final void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * Returns a code telling if the operation succeeded or failed.
	 * @return Returns the result code for the operation
	 */
	public final int getResultCode() {
		return resultCode;
	}
	
	/*
	 * Getters:
	 */

	/**
	 * @return The XML String resulting from the operation
	 */
	public final String getRawResponse() {
		return rawResponse;
	}

	/**
	 * @return A message describing the result or the error encountered
	 */
	public final String getMessage() {
		return message;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(resultCode);
		dest.writeString(rawResponse);
		dest.writeString(message);
		dest.writeString(stackTrace);
	}

	/**
	 * @return A full stack trace in String format of the exception that generated the error
	 */
	public final String getStackTrace() {
		// Null unless the response was built from an exception.
		return stackTrace;
	}
}
