/*
 * Pins TLS server trust to the certificates held by the owning PinnedSocketFactory.
 * checkServerTrusted walks the presented chain upward from its first entry and accepts it only
 * when some certificate on the walk names a pinned certificate as its issuer and verifies under
 * that certificate's key. The walk climbs only links the chain itself proves. getAcceptedIssuers
 * exposes the same pinned array.
 */
package es.lorlavan.paysys.support;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

// TrustManager Implementation for Channel Security check the Certificates
final class CertificateTrustManager implements X509TrustManager {

    /**
     * Supplies the pinned certificates and the class name used in the rejection log; it is read on
     * every check.
     */
    final PinnedSocketFactory owner;

    CertificateTrustManager(PinnedSocketFactory owner) {
        this.owner = owner;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] certificates, String x) {

    }

    @Override
    public final void checkServerTrusted(X509Certificate[] certificates, String x) throws CertificateException {
        // Check each certificate on the chain, from the server certificate up to a pinned issuer.
        boolean certificateIsTrusted = false;
        if (certificates != null && certificates.length > 0) {
            X509Certificate certificate = certificates[0];
            for (int j = 0; j < certificates.length; j++) {
                // An expired or not-yet-valid certificate throws here, so the chain is rejected
                // even if a later entry would match a pin.
                certificate.checkValidity();

                for (int i = 0; i < owner.certificates.length; i++) {
                    if (owner.certificates[i].getSubjectX500Principal().equals(certificate.getIssuerX500Principal())
                            && verifies(certificate, owner.certificates[i])) {
                        certificateIsTrusted = true;
                        break;
                    }
                }

                if (certificateIsTrusted || j + 1 >= certificates.length) {
                    break;
                }

                X509Certificate issuer = certificates[j + 1];
                // The next entry must carry the current issuer's name, be a CA (a negative
                // basic-constraints value means it is not) and hold the key that signed the
                // current certificate; otherwise the walk ends untrusted.
                if (!issuer.getSubjectX500Principal().equals(certificate.getIssuerX500Principal())
                        || issuer.getBasicConstraints() < 0
                        || !verifies(certificate, issuer)) {
                    break;
                }
                certificate = issuer;
            }
        }

        if (!certificateIsTrusted) {
            DebugLog.logLong(owner.className, "Error checkServerTrusted1028");
            throw new CertificateException("Error checkServerTrusted 1028");
        }
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return owner.certificates;
    }

    /**
     * The four caught failures become false, while a CertificateException from verify propagates
     * to the caller.
     */
    private static boolean verifies(X509Certificate certificate, X509Certificate issuer) throws CertificateException {
        try {
            certificate.verify(issuer.getPublicKey());
            return true;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (SignatureException e) {
            e.printStackTrace();
        }
        return false;
    }
}
