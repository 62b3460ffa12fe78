/*
 * A plain bean for a certificate's to-be-signed content, mapped to JSON through the @JsonProperty
 * names on its private fields, so every JSON key starts with a capital letter. The accessors store
 * and return values as given, and toString prints every field with the public key in hex.
 */
package milerex.certificate.cert;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.bouncycastle.pqc.math.linearalgebra.ByteUtils;

/**
 * 待签名的证书内容
 */
public class TbsCertificate {
    /**
     * When the JSON omits them, the int and long fields stay 0 and the boolean stays false.
     */
    @JsonProperty("Version")
    private int version;
    @JsonProperty("SerialNumber")
    private long serialNumber;
    /**
     * 公钥的bytes值
     */
    @JsonProperty("PublicKey")
    private byte[] publicKey;
    /**
     * Stored as an integer code rather than as an algorithm name.
     */
    @JsonProperty("SignatureAlgorithm")
    private int signatureAlgorithm;
    @JsonProperty("PublicKeyAlgorithm")
    private int publicKeyAlgorithm;
    @JsonProperty("IssueTo")
    private String issueTo;
    @JsonProperty("Issuer")
    private String issuer;
    /**
     * notBefore and notAfter are plain longs, and nothing here checks that notBefore comes before
     * notAfter.
     */
    @JsonProperty("NotBefore")
    private long notBefore;
    @JsonProperty("NotAfter")
    private long notAfter;
    @JsonProperty("KeyUsage")
    private int keyUsage;
    /**
     * The field is ca, the JSON key is IsCA, and the accessors are isCA and setCA.
     */
    @JsonProperty("IsCA")
    private boolean ca;
    @JsonProperty("Timestamp")
    private long timestamp;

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

    /**
     * Returns the stored array itself, so changes a caller makes alter this object; in JSON the
     * array is Base64 text.
     */
    public byte[] getPublicKey() {
        return publicKey;
    }

    /**
     * Keeps the caller's array without copying it.
     */
    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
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
        return ca;
    }

    public void setCA(boolean ca) {
        this.ca = ca;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * A null public key prints as null instead of throwing, and any other array prints as hex
     * through ByteUtils.
     */
    @Override
    public String toString() {
        return "TbsCertificate{" +
                "version=" + version +
                ", serialNumber=" + serialNumber +
                ", publicKey=" + (publicKey != null ? ByteUtils.toHexString(publicKey) : "null") +
                ", signatureAlgorithm=" + signatureAlgorithm +
                ", publicKeyAlgorithm=" + publicKeyAlgorithm +
                ", issueTo='" + issueTo + '\'' +
                ", issuer='" + issuer + '\'' +
                ", notBefore=" + notBefore +
                ", notAfter=" + notAfter +
                ", keyUsage=" + keyUsage +
                ", isCA=" + ca +
                ", timestamp=" + timestamp +
                '}';
    }
}
