/*
 * Serialized form of a certificate: the to-be-signed part, the signature algorithm and the
 * signature value. The @JsonProperty names fix the JSON keys, so renaming fields keeps encoded
 * certificates readable, but changing those names breaks reading strings already produced by
 * toPem.
 */
package milerex.certificate.cert;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.bouncycastle.pqc.math.linearalgebra.ByteUtils;

/**
 * 定义为自定义证书
 */
public class InnerCertificate {
    /**
     * tbs证书
     */
    @JsonProperty("TBSCertificate")
    private TbsCertificate tbsCertificate;
    /**
     * 签名算法
     */
    @JsonProperty("SignatureAlgorithm")
    private int signatureAlgorithm;
    /**
     * 签名
     */
    @JsonProperty("SignatureValue")
    private byte[] signatureValue;

    public TbsCertificate getTbsCertificate() {
        return tbsCertificate;
    }

    public void setTbsCertificate(TbsCertificate tbsCertificate) {
        this.tbsCertificate = tbsCertificate;
    }

    public int getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    public void setSignatureAlgorithm(int signatureAlgorithm) {
        this.signatureAlgorithm = signatureAlgorithm;
    }

    public byte[] getSignatureValue() {
        return signatureValue;
    }

    public void setSignatureValue(byte[] signatureValue) {
        this.signatureValue = signatureValue;
    }

    @Override
    public String toString() {
        // tbsCertificate must be set here, since its toString is called directly; only
        // signatureValue is checked for null.
        return "InnerCertificate{" +
                "tbsCertificate=" + tbsCertificate.toString() +
                ", signatureAlgorithm=" + signatureAlgorithm +
                ", signatureValue=" + (signatureValue != null ? ByteUtils.toHexString(signatureValue) : "null") +
                '}';
    }
}
