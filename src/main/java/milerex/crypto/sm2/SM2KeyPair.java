/*
 * Pairs an SM2 private key with its public key; generateKeyPair fills a new pair from
 * SM2Base.generateSM2KeyPair.
 */
package milerex.crypto.sm2;

/**
 * SM2密钥对
 */
public class SM2KeyPair {
    private final SM2PrivateKey sm2PrivateKey;
    private final SM2PublicKey sm2PublicKey;

    /**
     * The keys are stored as given, with no null check.
     */
    public SM2KeyPair(SM2PrivateKey sm2PrivateKey, SM2PublicKey sm2PublicKey) {
        this.sm2PrivateKey = sm2PrivateKey;
        this.sm2PublicKey = sm2PublicKey;
    }

    public static SM2KeyPair generateKeyPair() {
        return SM2Base.generateSM2KeyPair();
    }

    public SM2PrivateKey getSm2PrivateKey() {
        return sm2PrivateKey;
    }

    public SM2PublicKey getSm2PublicKey() {
        return sm2PublicKey;
    }
}
