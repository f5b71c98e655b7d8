/*
 * An Apache SSLSocketFactory whose sockets come from its own TLS SSLContext instead of the setup
 * the superclass builds from the keystore. The constructor first decodes an embedded Base64 X.509
 * certificate into the package-visible certificates field. It then initialises the context with a
 * single CertificateTrustManager that receives this factory. Both createSocket overrides get their
 * sockets from that context, and the layered one also runs the inherited hostname verifier before
 * returning.
 */
package es.lorlavan.paysys.support;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * <p>
 * Factory SSL que usa un TrustManager propio junto con el certificado raiz embebido
 * </p>
 *
 */
public class PinnedSocketFactory extends SSLSocketFactory {

	public final String className = PinnedSocketFactory.class.getName();
	/**
	 * Created during field initialisation, before the constructor body runs;
	 * SSLContext.getInstance can throw NoSuchAlgorithmException, so every constructor has to
	 * declare it.
	 */
	private SSLContext sslContext = SSLContext.getInstance("TLS"); 

	/**
	 * Certificados cargados desde el certificado raiz embebido
	 */
	X509Certificate[] certificates = null;

	/**
	 * Certificado raiz codificado en Base64
	 */
	private final String certificatePem = "MIIDSzCCAjOgAwIBAgIBATANBgkqhkiG9w0BAQUFADBHMQswCQYDVQQGEwJFUzEPMA0GA1UEChMGUkVEU1lTMQwwCgYDVQQLEwNQS0kxGTAXBgNVBAMTEFJFRFNZUy1BQy1SYWl6LUMwHhcNMTExMTI5MTcwOTAzWhcNMzExMTI2MTEwMDAzWjBHMQswCQYDVQQGEwJFUzEPMA0GA1UEChMGUkVEU1lTMQwwCgYDVQQLEwNQS0kxGTAXBgNVBAMTEFJFRFNZUy1BQy1SYWl6LUMwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCnJHwBHfTXwgsPn6L5gnQItNgfeRrGOclydI/O5s/ykFKS42t6WGSt9sErFWzI7udBS1UkVv9goNkNy4YG83TRBLXdQASK9Iqp03+fzp9L/SSPwUbpj7cCfFodKRvmUeduAF8gDzxrAe0QSa0ZIqv834qFNb83Xd43U8KX669wYNK1Be0/0951CZ17bf7G5aBh1m00l1hVDe8uzzzwOAKC5OB2ULcQza9V4X8wvkN40DkV3ROE9vPCibf1wHaEOfPs+hHFfB59YhwcSKBaE5wdxka7MmwA5JnLQre0bLwsagEuFvPCUOkIb+6wXRU3LQmIl9ZiC5GMBuyA2iiO4ljHAgMBAAGjQjBAMA8GA1UdEwEB/wQFMAMBAf8wHQYDVR0OBBYEFFv33IoUBgQNl+DK57zuktfI02B3MA4GA1UdDwEB/wQEAwIBBjANBgkqhkiG9w0BAQUFAAOCAQEAavBvzz3prumJiAyTk1XVxi1Wxfm2TGII46iqfoJDo6D9EW2mQe8jfGKIhq+JwC+RO6DNF4PmUkJryC+cIO/zBaEpRsK+l/xapsHtAs1zcX2A7kICbxgqljU3VN76a1tPk+U93pfV/wWq/h18NsXj3maH7jJsBL5kAqHgublIP8UPEE//ASaE5abgfuG5Xj5v1DRnnAsvXvWc5BDU2H65CmJyV4KBd6Z//jL3+rBD6QcmssNH6HDGEbraxJV84IgGVJb4tTkI+YEwbWesU14LVyOBiaH6UR7fMB//GVMfX8YUR8TY0Iame1wunU2K+VRMxJ1SN7Tg9RzEOqdK2kY/yA==";


	/**
	 * Constructor que carga el certificado correspondiente
	 * @param truststore set of certificates
	 */
	public PinnedSocketFactory(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException 
			{
		// The superclass is still built from the truststore, and it keeps the hostname verifier
		// that createSocket(Socket, ...) fetches through getHostnameVerifier().
		super(truststore);
		// Loaded before the trust manager is created, so the certificates field is already filled
		// when the trust manager receives this.
		certificates = loadCertificates();
		TrustManager tm = new CertificateTrustManager(this);
		// Null key managers and a null SecureRandom leave both to the provider's defaults; the
		// trust manager array holds only the one manager.
		sslContext.init(null, new TrustManager[] { tm }, null);


			}

	/**
	 * @return Array de certificados
	 */
	private static X509Certificate[] loadCertificates() {

		// A one-element array whose slot stays null if parsing fails; that array is still
		// returned, so callers get a single null entry rather than an exception.
		X509Certificate[] processedCerts = new X509Certificate[1];

			// Flag 0 is Base64.DEFAULT; the decoding runs outside the try, so only certificate
			// parsing errors are caught below.
			byte[] decodedBytes = Base64.decode("MIIDSzCCAjOgAwIBAgIBATANBgkqhkiG9w0BAQUFADBHMQswCQYDVQQGEwJFUzEPMA0GA1UEChMGUkVEU1lTMQwwCgYDVQQLEwNQS0kxGTAXBgNVBAMTEFJFRFNZUy1BQy1SYWl6LUMwHhcNMTExMTI5MTcwOTAzWhcNMzExMTI2MTEwMDAzWjBHMQswCQYDVQQGEwJFUzEPMA0GA1UEChMGUkVEU1lTMQwwCgYDVQQLEwNQS0kxGTAXBgNVBAMTEFJFRFNZUy1BQy1SYWl6LUMwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCnJHwBHfTXwgsPn6L5gnQItNgfeRrGOclydI/O5s/ykFKS42t6WGSt9sErFWzI7udBS1UkVv9goNkNy4YG83TRBLXdQASK9Iqp03+fzp9L/SSPwUbpj7cCfFodKRvmUeduAF8gDzxrAe0QSa0ZIqv834qFNb83Xd43U8KX669wYNK1Be0/0951CZ17bf7G5aBh1m00l1hVDe8uzzzwOAKC5OB2ULcQza9V4X8wvkN40DkV3ROE9vPCibf1wHaEOfPs+hHFfB59YhwcSKBaE5wdxka7MmwA5JnLQre0bLwsagEuFvPCUOkIb+6wXRU3LQmIl9ZiC5GMBuyA2iiO4ljHAgMBAAGjQjBAMA8GA1UdEwEB/wQFMAMBAf8wHQYDVR0OBBYEFFv33IoUBgQNl+DK57zuktfI02B3MA4GA1UdDwEB/wQEAwIBBjANBgkqhkiG9w0BAQUFAAOCAQEAavBvzz3prumJiAyTk1XVxi1Wxfm2TGII46iqfoJDo6D9EW2mQe8jfGKIhq+JwC+RO6DNF4PmUkJryC+cIO/zBaEpRsK+l/xapsHtAs1zcX2A7kICbxgqljU3VN76a1tPk+U93pfV/wWq/h18NsXj3maH7jJsBL5kAqHgublIP8UPEE//ASaE5abgfuG5Xj5v1DRnnAsvXvWc5BDU2H65CmJyV4KBd6Z//jL3+rBD6QcmssNH6HDGEbraxJV84IgGVJb4tTkI+YEwbWesU14LVyOBiaH6UR7fMB//GVMfX8YUR8TY0Iame1wunU2K+VRMxJ1SN7Tg9RzEOqdK2kY/yA==", 0);

			ByteArrayInputStream inRaizFixed = new ByteArrayInputStream(decodedBytes);
			CertificateFactory cf;
			try {
				cf = CertificateFactory.getInstance("X.509");
				// generateCertificate reads one certificate from the stream; the cast holds
				// because the factory was requested for X.509.
				X509Certificate cert = (X509Certificate) cf
						.generateCertificate(inRaizFixed);

				processedCerts[0] = cert;

			} catch (CertificateException ce) {
				return processedCerts;
			}

		return processedCerts;
	}

	/**
	 * Crea un socket a partir del contexto SSL
	 */
	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	/**
	 * Crea un socket SSL sobre el socket indicado a partir del contexto SSL
	 */
	@Override
	public Socket createSocket(Socket socket, final String host, final int port, final boolean autoClose) throws IOException { 
		// Layers TLS over an already connected socket; autoClose decides whether closing the TLS
		// socket also closes the socket underneath.
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		// verify(host, SSLSocket) starts the handshake if it has not run yet and throws an
		// IOException when the name does not match, so the socket is returned only after the check
		// passes.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	} 

}
