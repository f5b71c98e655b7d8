/*
 * JSON message converter that, when its audit flag is on, reads the whole response body as text,
 * writes it to the debug log and then parses that same text; otherwise it leaves reading to the
 * standard Jackson converter.
 */
package net.cysadex.g240.htxtermfiscalandroid.api.utils;

import android.util.Log;

import com.fasterxml.jackson.databind.JavaType;

import java.io.IOException;

import org.apache.commons.io.IOUtils;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;

/**
 * {@link MappingJackson2HttpMessageConverter} extension which logs the
 * Json read from the response when the audit log is enabled for debugging
 * purposes
 */
public class AuditableMappingJackson2MessageConverter extends
		MappingJackson2HttpMessageConverter {

	/**
	 * LOG
	 */
	private static final String TAG = AuditableMappingJackson2MessageConverter.class.getSimpleName();
	
	private boolean auditResponseEnabled = false;

	@Override
	protected Object readInternal(final Class<?> clazz,
			final HttpInputMessage inputMessage) throws IOException {
		if (auditResponseEnabled) {
			return readInternalAndAudit(clazz, inputMessage);
		} else {
			return super.readInternal(clazz, inputMessage);
		}
	}

	private Object readInternalAndAudit(final Class<?> clazz,
			final HttpInputMessage inputMessage) {
		JavaType javaType = getJavaType(clazz);
		try {
			// The body stream can be read only once, so it is buffered into a String that serves
			// both the log line and the parse.
			final String json = IOUtils.toString(inputMessage.getBody());
			Log.d(TAG, "AUDIT JSON: " + json);
			return this.getObjectMapper().readValue(json, javaType);
		} catch (IOException ex) {
			// IO and parse failures become HttpMessageNotReadableException, keeping the original
			// exception as the cause.
			throw new HttpMessageNotReadableException("Could not read JSON: "
					+ ex.getMessage(), ex);
		}
	}

}
