/*
 * Replaces a RestTemplate's request factory with one backed by an Apache HttpClient that handles
 * plain HTTP on port 80 and HTTPS on port 443 through a pooled, thread-safe connection manager.
 * The same browser-compatible hostname verifier is set on the HTTPS socket factory and as the
 * process-wide default for HttpsURLConnection. If building the SSL socket factory fails, the error
 * is logged and rethrown unchecked before the template is touched, so its old request factory
 * stays in place.
 */
package net.cysadex.g240.htxtermfiscalandroid.api.utils;

import android.util.Log;

import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * Clase Util que facilita el uso de core a las clases de la API
 */
public class CoreApiUtil {
	
	/**
	 * TAG
	 */
	public static final String TAG = CoreApiUtil.class.getSimpleName();
	
	/**
	 * número total de conexiones (por defecto)
	 */
	private static final int DEFAULT_MAX_TOTAL_CONNECTIONS = 100;

	/**
	 * número máximo de conexiones por ruta (por defecto)
	 */
	private static final int DEFAULT_MAX_CONNECTIONS_PER_ROUTE = 5;
		
	/**
	 * Configura el factory para conexiones
	 * 
	 * @param restTemplate
	 */
	public static void configureRequestFactory(final RestTemplate restTemplate) {
		
		final X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

		// Maps each URL scheme to its socket factory and default port; only http and https are
		// registered, so no other scheme has an entry.
		final SchemeRegistry registry = new SchemeRegistry();

		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

		try {
			final SSLSocketFactory simpleSSLSocketFactory = new SSLSocketFactory((KeyStore) null);
			simpleSSLSocketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
			registry.register(new Scheme("https", simpleSSLSocketFactory, 443));
		} catch (Exception e) {
			Log.e(TAG, "Error al configurar el default SSL socket factory", e);
			throw new RuntimeException("Error al configurar el default SSL socket factory", e);
		}
		
		final HttpParams params = new BasicHttpParams();
		// One connection manager serves every request made through this client, so concurrent
		// calls from several threads draw from one pool.
		final HttpClient httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), null);
		
		ConnManagerParams.setMaxTotalConnections(params, DEFAULT_MAX_TOTAL_CONNECTIONS);
		ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(DEFAULT_MAX_CONNECTIONS_PER_ROUTE));


		// Static setting: it affects every HttpsURLConnection in the process, not only requests
		// made through this RestTemplate.
		HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
		restTemplate.setRequestFactory(new HttpComponentsClientHttpRequestFactory(httpClient));		
		
	}
	
}
