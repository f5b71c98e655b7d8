package es.lorlavan.paysys.Operative;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * X509TrustManager that checks server certificates against the platform's default trust store
 * 
 */
public final class TrustAllCertificates implements X509TrustManager {

    /**
     * Zero-length, so one shared instance can be returned to every caller.
     */
    private static final X509Certificate[] EMPTY_ACCEPTED_ISSUES_ARRAY = new X509Certificate[0];

    /**
     * A null KeyStore makes the factory use the platform's default trust store. The first
     * X509TrustManager found is used. Failing to get one throws, so the chain is rejected rather
     * than accepted.
     */
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager");
    }

    /**
     * Implementation required by the interface
     * 
     * @param first
     * @param second
     */
    @Override
    public void checkClientTrusted(final X509Certificate[] first, final String second) {
        // Nothing to do. All clients are trusted.
    }

    /**
     * Validates the server chain with the platform's default trust manager
     * 
     * @param first
     * @param second
     */
    @Override
    public void checkServerTrusted(final X509Certificate[] first, final String second) throws CertificateException {
        // A new platform trust manager is built on each check. Any CertificateException from it
        // propagates and fails the handshake.
        platformTrustManager().checkServerTrusted(first, second);
    }

    /**
     * Implementation required by the interface
     * 
     * @return array X509 Certificate
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return EMPTY_ACCEPTED_ISSUES_ARRAY;
    }
}
