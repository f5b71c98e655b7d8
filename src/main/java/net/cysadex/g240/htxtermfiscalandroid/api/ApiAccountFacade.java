/*
 * Wraps the generated REST client with logging, a root URL from the fiscal.api.endpoint system
 * property (with a built-in default), an optional X-Auth-Token header, and an error handler that
 * turns HTTP error responses into ApiException. Instances come from getInstance, which stores the
 * token and context and only then reconfigures the client, so the header reflects the given token.
 * Each blocking method calls one client method and returns its result, letting exceptions
 * propagate. Each Async variant runs its blocking counterpart on the calling thread and reports
 * the result or the caught exception through an ApiCallback.
 */
package net.cysadex.g240.htxtermfiscalandroid.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import net.cysadex.g240.htxtermfiscalandroid.api.exception.ApiException;
import net.cysadex.g240.htxtermfiscalandroid.api.response.AvisoDto;
import net.cysadex.g240.htxtermfiscalandroid.api.response.CatalogoDto;
import net.cysadex.g240.htxtermfiscalandroid.api.response.ClienteDto;
import net.cysadex.g240.htxtermfiscalandroid.api.response.DatosPagosDto;
import net.cysadex.g240.htxtermfiscalandroid.api.response.DispositivoDto;
import net.cysadex.g240.htxtermfiscalandroid.api.response.FacturaDto;
import net.cysadex.g240.htxtermfiscalandroid.api.response.FechaCambioPasswordDto;
import net.cysadex.g240.htxtermfiscalandroid.api.response.FechaServidorDto;
import net.cysadex.g240.htxtermfiscalandroid.api.response.RestApiExceptionBean;
import net.cysadex.g240.htxtermfiscalandroid.api.response.TaxistaDto;
import net.cysadex.g240.htxtermfiscalandroid.api.response.TokenDto;
import net.cysadex.g240.htxtermfiscalandroid.api.utils.CoreApiUtil;
import net.cysadex.g240.htxtermfiscalandroid.model.DatosLogin;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

/**
 * AndroidAnnotations generates ApiAccountFacade_, which creates instances, injects client and then
 * calls init.
 */
@EBean
public class ApiAccountFacade {

	// The Authentication header name that carries the auth token.
	public static final String HEADERS_AUTH = "X-Auth-Token";
	// Context
	private Context mContext;
	public static final String TAG = "ApiAccountFacade";
	// Session Attributes
	private String authToken = "";

	// Server REST url to connect.
	private final String API_END_POINT = System.getProperty("fiscal.api.endpoint", "https://fiscal-api.example/WAS/HACI/HTXTermFiscalTaxistasWEB/api/v1");

	/**
	 * Injected by the generated subclass; it is null until injection, so configureRestClient must
	 * not run before then.
	 */
	@Bean
	TFTRestClient client;

	/**
	 * getInstance_ has already run init with an empty token, so the client is configured again
	 * here after authToken is assigned; without this second call no auth header would be sent.
	 */
	public static ApiAccountFacade getInstance(Context context, String authToken){
		ApiAccountFacade instance = ApiAccountFacade_.getInstance_(context);
		instance.authToken = authToken;
		instance.mContext = context;
		instance.configureRestClient();
		return instance;
	}


	/**
	 * Runs after injection, when authToken is still empty, so only the root URL, request factory
	 * and error handler take effect here.
	 */
	@AfterInject
	void init() {
		configureRestClient();
	}

	/**
	 * Can run more than once per instance; each run sets the root URL again, sets the header only
	 * when the token is non-empty, and installs a fresh error handler.
	 */
	private void configureRestClient() {
		Log.d(TAG, "Configuring Rest Client");
		client.setRootUrl(API_END_POINT );
		if ( !TextUtils.isEmpty(authToken) ) {
			client.setHeader(HEADERS_AUTH, authToken);
		}
		RestTemplate restTemplate = client.getRestTemplate();
		CoreApiUtil.configureRequestFactory(restTemplate);
		restTemplate.setErrorHandler(new DefaultResponseErrorHandlerExtension());
	}


	/**
	 * Turns error responses into an ApiException carrying the server's error data.
	 */
	private final class DefaultResponseErrorHandlerExtension extends DefaultResponseErrorHandler {

		private ObjectMapper mapper = new ObjectMapper();

		DefaultResponseErrorHandlerExtension() {
			super();
		}

		/**
		 * RestTemplate calls this only for responses the default handler judges as errors, such as
		 * 4xx and 5xx statuses; it never returns normally and always throws ApiException.
		 */
		@Override
		public void handleError(ClientHttpResponse response) throws IOException {
			// Get bytes of response
			byte[] bytes = getResponseBody(response);
			Log.d(TAG, "handleError() - body length: " + bytes.length);

			// Parse bytes as JSON error data
			RestApiExceptionBean exceptionData;
			try {
				// Expects the server's JSON error shape; any parse failure, including an empty
				// body, falls through to the fallback below.
				exceptionData = mapper.readValue(bytes, RestApiExceptionBean.class);
			} catch (Exception ioe) {
				Log.e(TAG, "handleError() - Error al procesar como JSON la respuesta del servidor. Error:", ioe);
				// Example: a 500 response with an HTML body yields a bean with status 500, 0, two
				// nulls and the status text such as Internal Server Error.
				exceptionData = new RestApiExceptionBean(response.getRawStatusCode(), 0, null, null, response.getStatusText());
			}

			throw new ApiException(exceptionData);
		}

		/**
		 * Yields an empty array when there is no body or reading fails, so the caller always gets
		 * a non-null array; an empty array then fails JSON parsing and takes the fallback path.
		 */
		private byte[] getResponseBody(ClientHttpResponse response) {
			try {
				InputStream responseBody = response.getBody();
				if (responseBody != null) {
					return FileCopyUtils.copyToByteArray(responseBody);
				}
			} catch (IOException ex) {
				// ignore
			}
			return new byte[0];
		}
	}


	/**
	 * Exceptions from the client, including ApiException from the error handler, propagate to the
	 * caller unchanged.
	 */
	public TokenDto authenticate(DatosLogin datosLogin) {
		Log.d(TAG, "ApiAccountFacede.authenticate() - init");
		TokenDto response = client.authenticate(datosLogin);
		Log.d(TAG, "ApiAccountFacede.authenticate() - end");
		return response;
	}

	/**
	 * Because callback.success is inside the try, an exception thrown by the callback itself is
	 * also caught and passed to callback.error.
	 */
	public void authenticateAsync(DatosLogin datosLogin, ApiCallback<TokenDto> callback) {
		try {
			callback.success(authenticate(datosLogin));
		} catch ( Exception ex ) {
			Log.e(TAG, "authenticateAsync() - Error: ", ex);
			callback.error(ex);
		}
	}


	public void logout() {
		Log.d(TAG, "ApiAccountFacede.logout() - init");
		client.logout();
		Log.d(TAG, "ApiAccountFacede.logout() - end");
		return;
	}

	/**
	 * Passes null to success because the result type is Void.
	 */
	public void logoutAsync(ApiCallback<Void> callback) {
		try {
			logout();
			callback.success(null);
		} catch ( Exception ex ) {
			Log.e(TAG, "logoutAsync() - Error: ", ex);
			callback.error(ex);
		}
	}

	/**
	 * Like the other blocking methods below, this logs before and after one client call and
	 * returns the client's result as is.
	 */
	public CatalogoDto obtenerCatalogoConfiguracion() {
		Log.d(TAG, "ApiAccountFacede.obtenerCatalogoConfiguracion() - init");
		CatalogoDto response = client.obtenerCatalogoConfiguracion();
		Log.d(TAG, "ApiAccountFacede.obtenerCatalogoConfiguracion() - end");
		return response;
	}


	public void obtenerCatalogoConfiguracionAsync(ApiCallback<CatalogoDto> callback) {
		try {
			callback.success(obtenerCatalogoConfiguracion());
		} catch ( Exception ex ) {
			Log.e(TAG, "obtenerCatalogoConfiguracionAsync() - Error: ", ex);
			callback.error(ex);
		}
	}

	public TaxistaDto obtenerDatosTaxista() {
		Log.d(TAG, "ApiAccountFacede.obtenerDatosTaxista() - init");
		TaxistaDto response = client.obtenerDatosTaxista();
		Log.d(TAG, "ApiAccountFacede.obtenerDatosTaxista() - end");
		return response;
	}

	public TaxistaDto actualizarDatosTaxista(TaxistaDto taxistaDto) {
		Log.d(TAG, "ApiAccountFacede.actualizarDatosTaxista() - init");
		TaxistaDto response = client.actualizarDatosTaxista(taxistaDto);
		Log.d(TAG, "ApiAccountFacede.actualizarDatosTaxista() - end");
		return response;
	}

	public void actualizarDatosTaxistaAsync(TaxistaDto taxistaDto, ApiCallback<TaxistaDto> callback) {
		try {
			callback.success(actualizarDatosTaxista(taxistaDto));
		} catch ( Exception ex ) {
			Log.e(TAG, "actualizarDatosTaxistaAsync() - Error: ", ex);
			callback.error(ex);
		}
	}

	public DatosPagosDto obtenerDatosPago() {
		Log.d(TAG, "ApiAccountFacede.obtenerDatosPago() - init");
		DatosPagosDto response = client.obtenerDatosPago();
		Log.d(TAG, "ApiAccountFacede.obtenerDatosPago() - end");
		return response;
	}

	public FechaCambioPasswordDto obtenerFechaCambioPassword() {
		Log.d(TAG, "ApiAccountFacede.obtenerFechaCambioPassword() - init");
		FechaCambioPasswordDto response = client.obtenerFechaCambioPassword();
		Log.d(TAG, "ApiAccountFacede.obtenerFechaCambioPassword() - end");
		return response;
	}

	public void obtenerDatosPagoAsync(ApiCallback<DatosPagosDto> callback) {
		try {
			callback.success(obtenerDatosPago());
		} catch ( Exception ex ) {
			Log.e(TAG, "ApiAccountFacede.obtenerDatosPagoAsync() - Error: ", ex);
			callback.error(ex);
		}
	}


	public DatosPagosDto actualizarDatosPago(DatosPagosDto datosPagosDto) {
		Log.d(TAG, "ApiAccountFacede.actualizarDatosPago() - init");
		DatosPagosDto response = client.actualizarDatosPago(datosPagosDto);
		Log.d(TAG, "ApiAccountFacede.actualizarDatosPago() - end");
		return response;
	}

	public void actualizarDatosPagoAsync(DatosPagosDto datosPagosDto, ApiCallback<DatosPagosDto> callback) {
		try {
			callback.success(actualizarDatosPago(datosPagosDto));
		} catch ( Exception ex ) {
			Log.e(TAG, "actualizarDatosPagoAsync() - Error: ", ex);
			callback.error(ex);
		}
	}

	/**
	 * Sends all invoices in one request; an error status for the request throws ApiException for
	 * the whole list.
	 */
	public List<FacturaDto> enviarFacturas(List<FacturaDto> facturas){
		Log.d(TAG, "ApiAccountFacede.enviarFacturas() - init");
		List<FacturaDto> response = client.enviarFacturas(facturas);
		Log.d(TAG, "ApiAccountFacede.enviarFacturas() - end");
		return response;
	}

	public List<ClienteDto> obtenerClientesTaxista(){
		Log.d(TAG, "ApiAccountFacede.obtenerClientesTaxista() - init");
		List<ClienteDto> response = client.obtenerClientesTaxista();
		Log.d(TAG, "ApiAccountFacede.obtenerClientesTaxista() - end");
		return response;
	}

	public List<AvisoDto> obtenerAvisosTaxista(){
		Log.d(TAG, "ApiAccountFacede.obtenerAvisosTaxista() - init");
		List<AvisoDto> response = client.obtenerAvisosTaxista();
		Log.d(TAG, "ApiAccountFacede.obtenerAvisosTaxista() - end");
		return response;
	}

	/**
	 * Returns the server's response list, which callers should use rather than the list they sent.
	 */
	public List<AvisoDto> enviarAvisosLeidos(List<AvisoDto> avisosLeidos){
		Log.d(TAG, "ApiAccountFacede.enviarAvisosLeidos() - init");
		List<AvisoDto> response = client.enviarAvisosLeidos(avisosLeidos);
		Log.d(TAG, "ApiAccountFacede.enviarAvisosLeidos() - end");
		return response;
	}

	public FechaServidorDto obtenerFechaServidor(){
		Log.d(TAG, "ApiAccountFacede.obtenerFechaServidor() - init");
		FechaServidorDto response = client.obtenerFechaServidor();
		Log.d(TAG, "ApiAccountFacede.obtenerFechaServidor() - end");
		return response;
	}

	public DispositivoDto enviarDatosDispositivo(DispositivoDto dispositivo){
		Log.d(TAG, "ApiAccountFacede.enviarDatosDispositivo() - init");
		DispositivoDto response = client.enviarDatosDispositivo(dispositivo);
		Log.d(TAG, "ApiAccountFacede.enviarDatosDispositivo() - end");
		return response;
	}

	/**
	 * Follows the same pattern as the other Async methods: it runs on the calling thread, and
	 * either success or error is invoked.
	 */
	public void obtenerFechaCambioPasswordAsync(ApiCallback<FechaCambioPasswordDto> callback) {
		try {
			callback.success(obtenerFechaCambioPassword());
		} catch ( Exception ex ) {
			Log.e(TAG, "obtenerFechaCambioPasswordAsync() - Error: ", ex);
			callback.error(ex);
		}
	}


}
