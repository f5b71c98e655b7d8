/*
 * Sets the process-wide default hostname verifier and SSL socket factory for HttpsURLConnection,
 * using a TLS context built around a TrustAllCertificates manager.
 */
package es.lorlavan.paysys.Operative;

import es.lorlavan.paysys.support.DebugLog;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * Ssl Configurator
 * 
 */
public final class SslConfigurator {

    /**
     * Created on the first call and reused by every later call, so every context built here shares
     * one trust manager instance.
     */
    private static TrustManager[] trustManagers;

    /**
     * Installs the default hostname verifier and SSL socket factory for HTTPS connections
     */
    public static void allowAllSsl() {

        HttpsURLConnection.setDefaultHostnameVerifier(new AllowAllHostnameVerifier());

        SSLContext context = null;

        if (trustManagers == null) {
            trustManagers = new TrustManager[] { new TrustAllCertificates() };
        }

        try {
            context = SSLContext.getInstance("TLS");
            context.init(null, trustManagers, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            DebugLog.logLong("allowAllSSL", e.toString());
        } catch (KeyManagementException e) {
            DebugLog.logLong("allowAllSSL", e.toString());
        }
        // If getInstance fails, context is still null at this point and this line throws
        // NullPointerException.
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }
}
