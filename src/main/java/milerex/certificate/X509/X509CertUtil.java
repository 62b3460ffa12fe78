/*
 * Checks X.509 certificates in three ways: signature verification against a given public key, a
 * validity-window test against the current clock, and the two combined. The listed checked
 * failures of the signature check come back as false instead of being thrown.
 */
package milerex.certificate.X509;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

public class X509CertUtil {
    public static boolean verify(X509Certificate certificate, PublicKey publicKey) {
        try {
            certificate.verify(publicKey);
            return true;
        } catch (CertificateException | NoSuchAlgorithmException | InvalidKeyException | NoSuchProviderException | SignatureException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isExpired(X509Certificate certificate) {
        Date notAfter = certificate.getNotAfter();
        Date notBefore = certificate.getNotBefore();
        long now = System.currentTimeMillis();

        // Both sides of the window count as expired, including a certificate that is not yet
        // valid; the comparisons are strict, so a time exactly equal to notBefore or notAfter
        // still counts as inside the window.
        return now < notBefore.getTime() || now > notAfter.getTime();
    }

    public static boolean isValid(X509Certificate certificate, PublicKey publicKey) {
        boolean isExpired = isExpired(certificate);
        boolean isVerify = verify(certificate, publicKey);

        // The non-short-circuit & means verify always runs, and prints any stack trace, even when
        // the certificate is already expired.
        return !isExpired & isVerify;
    }
}
