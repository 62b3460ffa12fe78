/*
 * Mutable certificate with the public key as an object, used for building, signing and checking
 * certificates. CertUtils turns it into an InnerCertificate to serialize and sign it, and rebuilds
 * it from one when decoding. No field is validated on assignment.
 */
package milerex.certificate.cert;

import milerex.crypto.PublicKeyInterface;

import org.bouncycastle.pqc.math.linearalgebra.ByteUtils;

/**
 * 定义的证书
 */
public class Certificate {
    private int version;
    private long serialNumber;
    /**
     * Not serialized directly; parseCertToInnerCert stores its bytes, and decoding rebuilds it
     * from them.
     */
    private PublicKeyInterface publicKey;
    /**
     * Set by signCert, kept outside the signed bytes, and required by toPem; null means unsigned.
     */
    private byte[] signature;
    /**
     * Selects the signing and verifying method in CertUtils, where only Common.SM3withSM2 is
     * accepted.
     */
    private int signatureAlgorithm;
    /**
     * Copied into the signed bytes, but key decoding relies on signatureAlgorithm.
     */
    private int publicKeyAlgorithm;
    private String issueTo;
    private String issuer;
    /**
     * notBefore and notAfter are epoch milliseconds, compared inclusively against the current time
     * by checkDuration.
     */
    private long notBefore;
    private long notAfter;
    private int keyUsage;
    /**
     * Together with a null issuer certificate, makes verifyCert check this certificate as
     * self-signed.
     */
    private boolean isCA;
    private long timestamp;

    public Certificate() {
    }

    /**
     * Stores the arguments as given; the signature array is kept by reference, so later changes to
     * it show up here.
     */
    public Certificate(int version, long serialNumber, PublicKeyInterface publicKey, byte[] signature, int signatureAlgorithm, int publicKeyAlgorithm, String issueTo, String issuer, long notBefore, long notAfter, int keyUsage, boolean isCA, long timestamp) {
        this.version = version;
        this.serialNumber = serialNumber;
        this.publicKey = publicKey;
        this.signature = signature;
        this.signatureAlgorithm = signatureAlgorithm;
        this.publicKeyAlgorithm = publicKeyAlgorithm;
        this.issueTo = issueTo;
        this.issuer = issuer;
        this.notBefore = notBefore;
        this.notAfter = notAfter;
        this.keyUsage = keyUsage;
        this.isCA = isCA;
        this.timestamp = timestamp;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(long serialNumber) {
        this.serialNumber = serialNumber;
    }


    public byte[] getSignature() {
        return signature;
    }

    /**
     * Changing this after signing does not change the signed bytes, whereas changing any other
     * field does.
     */
    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public int getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    public void setSignatureAlgorithm(int signatureAlgorithm) {
        this.signatureAlgorithm = signatureAlgorithm;
    }

    public int getPublicKeyAlgorithm() {
        return publicKeyAlgorithm;
    }

    public void setPublicKeyAlgorithm(int publicKeyAlgorithm) {
        this.publicKeyAlgorithm = publicKeyAlgorithm;
    }

    public String getIssueTo() {
        return issueTo;
    }

    public void setIssueTo(String issueTo) {
        this.issueTo = issueTo;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public long getNotBefore() {
        return notBefore;
    }

    public void setNotBefore(long notBefore) {
        this.notBefore = notBefore;
    }

    public long getNotAfter() {
        return notAfter;
    }

    public void setNotAfter(long notAfter) {
        this.notAfter = notAfter;
    }

    public int getKeyUsage() {
        return keyUsage;
    }

    public void setKeyUsage(int keyUsage) {
        this.keyUsage = keyUsage;
    }

    public boolean isCA() {
        return isCA;
    }

    public void setCA(boolean ca) {
        isCA = ca;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public PublicKeyInterface getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(PublicKeyInterface publicKey) {
        this.publicKey = publicKey;
    }

    @Override
    public String toString() {
        // The signature is printed as hex, or "null" when unsigned; the public key uses its own
        // toString.
        return "Certificate{" +
                "version=" + version +
                ", serialNumber=" + serialNumber +
                ", publicKey=" + publicKey +
                ", signature=" + (signature != null ? ByteUtils.toHexString(signature) : "null") +
                ", signatureAlgorithm=" + signatureAlgorithm +
                ", publicKeyAlgorithm=" + publicKeyAlgorithm +
                ", issueTo='" + issueTo + '\'' +
                ", issuer='" + issuer + '\'' +
                ", notBefore=" + notBefore +
                ", notAfter=" + notAfter +
                ", keyUsage=" + keyUsage +
                ", isCA=" + isCA +
                ", timestamp=" + timestamp +
                '}';
    }
}
