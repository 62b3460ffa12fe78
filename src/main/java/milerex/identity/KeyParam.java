/*
 * Pairs two integer algorithm codes, public-key and signature, which Jackson maps under matching
 * capitalized names; the no-argument constructor serves deserialization.
 */
package milerex.identity;

import com.fasterxml.jackson.annotation.JsonProperty;

public class KeyParam {
    @JsonProperty("PublicKeyAlgorithm")
    public int PublicKeyAlgorithm;
    @JsonProperty("SignatureAlgorithm")
    public int SignatureAlgorithm;

    public KeyParam(int publicKeyAlgorithm, int signatureAlgorithm) {
        PublicKeyAlgorithm = publicKeyAlgorithm;
        SignatureAlgorithm = signatureAlgorithm;
    }

    public KeyParam() {
    }
}
