package es.lorlavan.paysys.Operative;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Host name verifier that delegates to the platform's verifier
 * 
 * 
 */
final class AllowAllHostnameVerifier implements HostnameVerifier {

    // Captured when the class is first used, before an instance replaces the process-wide default
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Implementation required by the interface
     * 
     * @return whether the host name matches the session's certificate
     * @param hostname
     * @param session
     */
    @Override
    public boolean verify(final String hostname, final SSLSession session) {
        // The result is exactly the platform verifier's answer for this host and session.
        return PLATFORM_VERIFIER.verify(hostname, session);
    }
}
