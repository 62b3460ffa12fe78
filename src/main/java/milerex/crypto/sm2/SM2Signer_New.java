/*
 * Lets an SM2 signature be taken as its two integers instead of as encoded bytes.
 */
package milerex.crypto.sm2;

import java.io.IOException;
import java.math.BigInteger;

import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.crypto.signers.StandardDSAEncoding;

/**
 * SM2签名，签名结果以 {r, s} 给出
 */
public class SM2Signer_New extends SM2Signer {
    public BigInteger[] generateSignatureNRS() throws CryptoException {
        try {
            // Needs a signer already initialized for signing and fed the message. The encoded
            // result is split into r at index 0 and s at index 1.
            return StandardDSAEncoding.INSTANCE.decode(SM2Base.DOMAIN_PARAMS.getN(), generateSignature());
        } catch (IOException e) {
            throw new CryptoException(e.getMessage(), e);
        }
    }
}
