/*
 * Checked exception that the certificate utilities throw, carrying only a message.
 */
package milerex.certificate.cert;

public class CertException extends Exception {
    public CertException(String msg) {
        super(msg);
    }
}
