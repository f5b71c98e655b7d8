/*
 * Sends one back-office operation over HTTP and turns the reply into a typed response object.
 * sendRequest tags the request with the numeric type and picks an operation name and URI path for
 * it. It then posts the built form, with the user's session id, to the URL from ServiceUrls.
 * Transport failures are written onto the caller's response. A readable body instead replaces that
 * object with a parser class chosen by the same type.
 */
package es.lorlavan.paysys.Operative.Managers;

import android.content.Context;

import es.lorlavan.paysys.exception.OtherException;
import es.lorlavan.paysys.exception.ProcessingException;
import es.lorlavan.paysys.exception.SimpleException;
import es.lorlavan.paysys.support.DebugLog;
import es.lorlavan.paysys.support.HttpRequester;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

final class OperativeRequestHelper {

    /**
     * Returns either the passed-in response (given an error code, or left untouched) or a new
     * object parsed from the body, so callers must use the return value. Types outside 0 to 8
     * leave operation and uri null for postForm, and on success return the passed response
     * unchanged.
     */
    public static RedCLSGenericOperativeResponse sendRequest(Context context, RequestBase request, RedCLSGenericOperativeResponse response, int operativeType) {

        String operation = null;
        String uri = null;

        // Set before buildRequest runs below, so the type is already on the request when its body
        // is built.
        request.setOperationType(operativeType);

        // Types 3 and 4 share an operation name but use different paths. Types 6 and 7 match in
        // both and differ only in the type stored on the request.
        switch (operativeType) {
            case 0:
                operation = "devolucion";
                uri = "/devolucionTPVPC";
                break;
            case 1:
                operation = "datoEntrada";
                uri = "/realizarOperacion";
                break;
            case 2:
                operation = "consultaTotales";
                uri = "/consultaTotalesDiaTPVPC";
                break;
            case 3:
                operation = "consultaFecha";
                uri = "/consultaFechaTPVPC";
                break;
            case 4:
                operation = "consultaFecha";
                uri = "/consultaFechaTPVVirtual";
                break;
            case 5:
                operation = "consultaId";
                uri = "/consultaId";
                break;
            case 6:
                operation = "consultaImportes";
                uri = "/consultaImportes";
                break;
            case 7:
                operation = "consultaImportes";
                uri = "/consultaImportes";
                break;
            case 8:
                operation = "datoEntrada";
                uri = "/devoTPVV";
                break;
        }

        String serviceUrl = ServiceUrls.getServiceUrl();

        final HttpResponse httpResponse;
        try {
            // The session id is read through request.getTerminal().getUser(), so the request must
            // carry a terminal with a user.
            httpResponse = HttpRequester.postForm(context, serviceUrl, uri, operation, request.buildRequest(context), request.getTerminal().getUser().getJsession());
        } catch (OtherException e) {
            // Each transport failure returns at once: 1010 for OtherException, 1004 for
            // SimpleException. A ProcessingException passes its own code and text through.
            response.setResultCode(1010);
            response.setMessage("ERROR: Inaccesible server");
            return response;
        } catch (SimpleException simpleException) {
            response.setResultCode(1004);
            response.setMessage("ERROR: No Connection");
            return response;
        } catch (ProcessingException e) {
            response.setResultCode(e.getErrorCode());
            response.setMessage(e.getMessageText());
            return response;
        }
        try {
            String result = EntityUtils.toString(httpResponse.getEntity());

            DebugLog.debug(uri, result);

            // Types 6 and 7 are parsed as a date query response.
            switch (operativeType) {
                case 1:
                    response = new RedCLSVirtualPaymentResponse(result);
                    break;
                case 8:
                    response = new RedCLSVirtualPaymentResponse(result);
                    break;
                case 2:
                    response = new RedCLSTotalsQueryResponse(result);
                    break;
                case 4:
                    response = new RedCLSDateVirtualQueryResponse(result);
                    break;
                case 3:
                    response = new RedCLSDateQueryResponse(result);
                    break;
                case 5:
                    response = new RedCLSRtsQueryResponse(result);
                    break;
                case 6:
                case 7:
                    response = new RedCLSDateQueryResponse(result);
                    break;
                case 0:
                    response = new RedCLSRefundResponse(result);
                    break;
                default:
                    break;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }
}
