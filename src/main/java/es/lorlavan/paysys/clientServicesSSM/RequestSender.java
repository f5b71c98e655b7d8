package es.lorlavan.paysys.clientServicesSSM;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

import es.lorlavan.paysys.exception.OtherException;
import es.lorlavan.paysys.exception.ProcessingException;
import es.lorlavan.paysys.exception.SimpleException;
import es.lorlavan.paysys.support.HttpRequester;
import es.lorlavan.paysys.support.ResponseParser;

/**
 * Esta clase se utiliza para enviar todas las peticiones HTTP a todos los
 * m&eacute;todos.
 */
final class RequestSender {
	
	/**
	 * Env&iacute;a la petici&oacute;n del tipo indicado y vuelca el
	 * resultado en la respuesta.
	 * 
	 * @param _reqDt
	 * @param _libRes
	 * @param _type
	 */
	public static void sendRequest(final RequestData _reqDt,
			GenericLibraryResponse _libRes, final int _type) {
		HttpResponse response = null;
		String method = null;
		String serviceName = null;
		String cookie = null;
		
		switch (_type) {
		case 0:
			method = "init";
			serviceName = "/init";
			break;
		case 1:
			method = "registro";
			serviceName = "/registro";
			break;
		case 2:
			method = "login";
			serviceName = "/login";
			break;
		case 3:
			method = "cambiopwd";
			serviceName = "/cambiopwd";
			break;
		case 4:
			method = "logTer";
			serviceName = "/logTer";
			break;
		}
		
		switch (_type) {
			case 0:
			case 1:
			case 2:
			case 3:
				// Envia los datos a traves de HttpPost
				try {
					response = HttpRequester.postForm(_reqDt.getContext(),
						ClientServicesUtils.getServiceUrl(), 
						serviceName, method, _reqDt.toXml(), null);
				} catch (OtherException e) {
					_libRes.setCode(1010);
					_libRes.setDescription("ERROR: Inaccesible server");
					return;
				} catch (SimpleException e) {
					_libRes.setCode(1004);
					_libRes.setDescription("ERROR: No Connection");
					return;
				}
				break;
			case 4:
				try {
					response = HttpRequester.postLog(_reqDt.getContext(),
							ClientServicesUtils.getServiceUrl(),
							serviceName,
							method, _reqDt.toXml());
				} catch (OtherException e) {
					_libRes.setCode(1010);
					_libRes.setDescription("ERROR: Inaccesible server");
					return;
				} catch (SimpleException e) {
					_libRes.setCode(1004);
					_libRes.setDescription("ERROR: No Connection");
					return;
				} catch (ProcessingException e) {
					_libRes.setCode(e.getErrorCode());
					_libRes.setDescription(e.getMessageText());
					return;
				}
				break;
		}
		
		// Obtiene la cookie de sesión de la respuesta
		Header[] header = response.getAllHeaders();
		for (Header h : header) {
			if (h.getName().equals("Set-Cookie")) {
				cookie = h.getValue();
				break;
			}
		}
		
		ResponseStatus rStatus = new ResponseStatus();
		org.json.JSONObject json = ResponseParser.processResponse(response, rStatus);
		
		// Emite error si el código es diferente de 200
		if (rStatus.getStatusCode() == 200) {
			_libRes.parseJson(json);
			
			// Introduce valor en jsessionCookie en caso de ser LoginSsmResponse
			if (_type == 2) {
				if (_libRes instanceof LoginSsmResponse) {
					((LoginSsmResponse) _libRes).setSessionCookie(cookie);
				}
			}
		} else {
			_libRes.setCode(41);
			_libRes.setDescription("ERROR: HTTP Error CODE:"
					+ rStatus.getStatusCode());
		}
	}
}
