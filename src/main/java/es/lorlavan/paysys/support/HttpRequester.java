/*
 * Sends single POST requests through one shared Apache HttpClient, which initClient builds on the
 * first call to either post method and which is reused afterwards. postForm sends one URL-encoded
 * name/value pair with an optional Cookie header; postLog sends a multipart body holding a file
 * read from external storage plus one text field. Both check connectivity first and throw
 * SimpleException when there is none, and both turn protocol and I/O failures into OtherException
 * after logging the message. The HttpResponse is returned with its entity unread, so reading it is
 * left to the caller.
 */
package es.lorlavan.paysys.support;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import es.lorlavan.paysys.exception.OtherException;
import es.lorlavan.paysys.exception.ProcessingException;
import es.lorlavan.paysys.exception.SimpleException;
import es.lorlavan.paysys.service.LorlavanUtils;

/**
 * <p>
 * Clase de conexion HTTP para operaciones POST simples
 * </p>
 *
 */
public final class HttpRequester {

	/**
	 * Static and shared by both post methods; it is set once by initClient and reused for every
	 * later request.
	 */
	private static DefaultHttpClient httpClient = null;

	/**
	 * Envia por POST el fichero de LOG junto con un parametro de formulario
	 * 
	 * @param context
	 *            Contexto usado para comprobar la conectividad
	 * @param urlBase
	 *            Url base de la peticion
	 * @param reference
	 *            Ruta que se concatena a la url base
	 * @param fileName
	 *            Nombre del parametro de formulario
	 * @param fileContent
	 *            Valor del parametro de formulario
	 */
	public static HttpResponse postLog(final Context context,
			final String urlBase, final String reference, final String fileName, final String fileContent) throws SimpleException, ProcessingException, OtherException {

		// Fails fast, before any client setup or file reading, when there is no connectivity.
		if (!LorlavanUtils.isNetworkAvailable(context)) {
			throw new SimpleException();
		}

		// Builds the shared client on first use; later calls return at once.
		initClient();

		// The URL is plain concatenation and no separator is added, so any slash between base and
		// path has to be in one of the two strings.
		final HttpPost httpPost = new HttpPost(urlBase + reference);

		DebugLog.info("RedCLSHttpPetition", "No se ha recibido jSession para la peticion");

		try {
			// The file is looked up under a fixed name inside a PaySys folder in external storage.
			final File dir = new File(Environment.getExternalStorageDirectory(), "PaySys");
			final File logFile = new File(dir, "log_paysys_777888991-1-2_2.log");
			// Sized from File.length(), which is 0 when the file does not exist, so a missing file
			// is sent as an empty part instead of causing an error.
			final byte logFileContent[] = new byte[(int) logFile.length()];

			if (logFile.exists()) {
				try {
					final FileInputStream fis = new FileInputStream(logFile);
					// A single read call fills the array; an IOException here is caught and
					// ignored, so the request still goes out with whatever bytes were read.
					fis.read(logFileContent);
					fis.close();

				}
				catch (final FileNotFoundException e) {
					// Reported with code 1027 and the file path.
					throw new ProcessingException("No se ha encontrado el fichero de LOG: " + logFile, 1027);
				}
				catch (final IOException e) {
				}
			}

			// Browser-compatible multipart mode; the file goes under the part name "file", with
			// the log file's name as its filename.
			final MultipartEntity multiPartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			final ByteArrayBody bodyFile = new ByteArrayBody(logFileContent, logFile.getName());

			multiPartEntity.addPart(new FormBodyPart("file", bodyFile));
			try {
				// The second part uses the caller's name and value; the StringBody constructor can
				// throw UnsupportedEncodingException, which is reported as ProcessingException
				// code 1008.
				multiPartEntity.addPart(new FormBodyPart(fileName, new StringBody(fileContent)));
			}
			catch (final UnsupportedEncodingException e) {
				throw new ProcessingException(e, "Error", 1008);
			}
			httpPost.setEntity(multiPartEntity);

			// Blocks for at most the timeouts set in initClient: 30 s to connect and 40 s waiting
			// for data.
			final HttpResponse response = httpClient.execute(httpPost);

			return response;
		}
		catch (final ClientProtocolException e) {
			// The empty-string prefix turns a null message into "null", since logLong calls
			// length() on it; the failure is logged only when DebugLog is enabled and is then
			// raised as OtherException without the cause.
			DebugLog.logLong("RedCLSHttpPetition", ""+e.getMessage());
			throw new OtherException();
		}
		catch (final IOException e) {
			DebugLog.logLong("RedCLSHttpPetition", ""+e.getMessage());
			throw new OtherException();
		}
	}

	/**
	 * Envia por POST un parametro de formulario
	 * 
	 * @param context
	 *            Contexto usado para comprobar la conectividad
	 * @param urlBase
	 *            Url base de la peticion
	 * @param reference
	 *            Ruta que se concatena a la url base
	 * @param parameterName
	 *            Nombre del parametro de formulario
	 * @param parameterValue
	 *            Valor del parametro de formulario
	 * @param cookie
	 *            Cookie de sesion, puede ser nula
	 */
	public static HttpResponse postForm(final Context context,
			final String urlBase, final String reference, final String parameterName, final String parameterValue, final String cookie) throws SimpleException, OtherException {

		if (!LorlavanUtils.isNetworkAvailable(context)) {
			throw new SimpleException();
		}

		initClient();

		final HttpPost httpPost = new HttpPost(urlBase + reference);

		// The value is sent as the Cookie header exactly as given, so it must already be in
		// name=value form; when it is null the request goes out without one and only an info line
		// is logged.
		final String jSessionId = cookie;
		if (jSessionId != null) {
			httpPost.setHeader("Cookie", jSessionId);
		}
		else {
			DebugLog.info("RedCLSHttpPetition", "No se ha recibido jSession para la peticion");
		}

		final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(parameterName, parameterValue));

		try {
			// The constructor without a charset argument encodes the pair with the library's
			// default encoding.
			final UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValuePairs);
			httpPost.setEntity(formEntity);
		}
		catch (final UnsupportedEncodingException e) {
			DebugLog.logLong("RedCLSHttpPetition", e.getMessage());
			throw new OtherException();
		}

		try {
			final HttpResponse response = httpClient.execute(httpPost);

			return response;
		}
		catch (final ClientProtocolException e) {
			DebugLog.logLong("RedCLSHttpPetition", ""+e.getMessage());
			throw new OtherException();
		}
		catch (final IOException e) {
			DebugLog.logLong("RedCLSHttpPetition", ""+e.getMessage());
			throw new OtherException();
		}
	}

	/**
	 * <p>
	 * Inicializa al cliente con los parametros por defecto
	 * </p>
	 */
	private static void initClient() {

		// One-time lazy setup: everything below runs only while the shared client is null.
		if (httpClient == null) {
		final SchemeRegistry supportedSchemes = new SchemeRegistry();

		final KeyStore trustStore;
		try {
			// An empty keystore of the platform default type; load(null, null) initialises it with
			// no entries, and the socket factory's constructor receives it.
			trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);

			// El verificador de nombres se fija sobre una instancia que no se registra
			new PinnedSocketFactory(trustStore).setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
			// Plain http on port 80 uses the standard socket factory; https on port 443 uses a
			// PinnedSocketFactory built over the empty keystore.
			supportedSchemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			supportedSchemes.register(new Scheme("https", new PinnedSocketFactory(trustStore), 443));
		}
		catch (final KeyStoreException e) {
			// Each of these failures is only logged and setup carries on, so the client is built
			// with whatever schemes were registered before the failure, which can be none.
			DebugLog.error("RedCLSHttpPetition", e.getLocalizedMessage(), e);
		}
		catch (final KeyManagementException e) {
			DebugLog.error("RedCLSHttpPetition", e.getLocalizedMessage(), e);
		}
		catch (final NoSuchAlgorithmException e) {
			DebugLog.error("RedCLSHttpPetition", e.getLocalizedMessage(), e);
		}
		catch (final UnrecoverableKeyException e) {
			DebugLog.error("RedCLSHttpPetition", e.getLocalizedMessage(), e);
		}
		catch (final CertificateException e) {
			DebugLog.error("RedCLSHttpPetition", e.getLocalizedMessage(), e);
		}
		catch (final IOException e) {
			DebugLog.error("RedCLSHttpPetition", e.getLocalizedMessage(), e);
		}

		final HttpParams params = new BasicHttpParams();

		// Allows 50 connections in total, and 50 per route through ConnPerRouteBean.
		final int MAX_ROUTES = 50;

		params.setParameter("http.conn-manager.max-total", MAX_ROUTES);
		params.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(MAX_ROUTES));

		// Turns off Expect: 100-continue, so the body is sent right after the headers without
		// waiting for an interim response.
		params.setParameter("http.protocol.expect-continue", false);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

		// Both values are in milliseconds: 30000 to open a connection and 40000 as the socket read
		// timeout.
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 40000);

		// A thread-safe connection pool, so the one shared client can serve requests from several
		// threads at once.
		final ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, supportedSchemes);

		httpClient = new DefaultHttpClient(ccm, params);
		}
	}
}
