/*
 * Wraps a single int signature-algorithm code, which SignatureType stores and encodes; the
 * no-argument constructor leaves it at 0.
 */
package component;

public class SignatureAlgorithm {
    private int signatureAlgorithm;

    public int getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    public void setSignatureAlgorithm(int signatureAlgorithm) {
        this.signatureAlgorithm = signatureAlgorithm;
    }
    public SignatureAlgorithm() {}

    public SignatureAlgorithm(int value) {
        this.signatureAlgorithm = value;
    }
}
