/*
 * Unchecked exception wrapping a RestApiExceptionBean error body, with getters that delegate to
 * that bean. getMessage is the only accessor that checks for a null body.
 */
package net.cysadex.g240.htxtermfiscalandroid.api.exception;

import android.util.Log;

import java.util.List;

import net.cysadex.g240.htxtermfiscalandroid.api.response.ErrorCampo;
import net.cysadex.g240.htxtermfiscalandroid.api.response.RestApiExceptionBean;

import org.springframework.http.HttpStatus;

public class ApiException extends RuntimeException {

    public static final String TAG = "ApiException";

    private static final long serialVersionUID = 1L;

    private RestApiExceptionBean response;

    /**
     * A null body is accepted, logged under TAG and stored as is.
     */
    public ApiException(RestApiExceptionBean response) {
        if (response == null) {
            Log.e(TAG, "Error al procesar como JSON la respuesta del servidor");
        }
        this.response = response;
    }

    @Override
    public String getMessage() {
        String msg = "Unknown error";
        if (response != null) {
            StringBuilder sb = new StringBuilder();
            final int status = response.getStatus();
            sb.append("[status: " + status);
            sb.append(", ");
            sb.append("code: ").append(response.getCode());
            sb.append("] ");
            sb.append(response.getDeveloperMessage());
            msg = sb.toString();
        }
        return msg;
    }

    /**
     * Needs a non-null body, as do the getters below; HttpStatus.valueOf throws
     * IllegalArgumentException for a number with no matching constant, such as 0.
     */
    public HttpStatus getStatus() {
        return HttpStatus.valueOf(response.getStatus());
    }

    public int getCode() {
        return response.getCode();
    }

    public String getMessage_es() {
        return response.getMessage_es();
    }

    public String getMessage_eu() {
        return response.getMessage_eu();
    }

    public String getDeveloperMessage() {
        return response.getDeveloperMessage();
    }

    public List<ErrorCampo> getFieldErrors() { return response.getFieldErrors(); }
}
