/*
 * Holds an SM2 private scalar as Bouncy Castle ECPrivateKeyParameters and uses it for decryption
 * in C1C2C3 layout and for signing. The scalar is always built with new BigInteger(bytes), which
 * reads the bytes as signed big-endian. The accepted 33-byte lengths leave room for a leading zero
 * byte. Every operation reads the single privateKey field, so a constructor or setBytes must set
 * it first.
 */
package VelviRix.Security.SM2;

import java.math.BigInteger;
import java.security.SecureRandom;

import milerex.crypto.sm2.SM2Base;
import milerex.crypto.sm2.SM2Signer_New;

import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;

public class SM2PrivateKey implements PrivateKeyInterface {
    private ECPrivateKeyParameters privateKey;

    public SM2PrivateKey(){
    }

    /**
     * Uses the default SM2Base curve parameters and does no length check.
     */
    public SM2PrivateKey(byte[] d){
        this.privateKey = new ECPrivateKeyParameters(new BigInteger(d), SM2Base.DOMAIN_PARAMS);
    }

    /**
     * @param d          私钥数据
     * @param parameters 曲线ECDomain参数
     */
    public SM2PrivateKey(byte[] d, ECDomainParameters parameters) {
        // On a bad length the exception is thrown and caught at once, so the constructor returns
        // normally with privateKey still null.
        if(d.length!=32 && d.length!=33) {
            try {
                throw new SM2Exception("SM2私钥中，参数d长度应为32/33");
            } catch (SM2Exception e) {
                e.printStackTrace();
            }
        } else {
            this.privateKey = new ECPrivateKeyParameters(new BigInteger(d), parameters);
        }
    }

    public byte[] getBytes() {
        // toByteArray gives the minimal signed form, so the raw length varies. For example, a
        // 256-bit value with its top bit set becomes 33 bytes, and a value with leading zero bytes
        // becomes shorter. The result is then converted by SM2Base.
        byte[] bytes = this.privateKey.getD().toByteArray();
        return SM2Base.byteArraytoHexByteArray(bytes);
    }

    public boolean setBytes(byte[] d) {
        // Accepts raw 32/33-byte values or 64/66-byte encoded ones. Any other length returns false
        // and leaves the key unchanged. Both branches always use the default SM2Base curve.
        if( d.length!=64 && d.length!=66 && d.length!=32 && d.length!=33) {
            return false;
        } else {
            switch (d.length){
                case (32):
                case (33):{
                    this.privateKey = new ECPrivateKeyParameters(new BigInteger(d), SM2Base.DOMAIN_PARAMS);
                    break;
                }
                case (64):
                case (66):{
                    // The 64/66-byte form is first converted to raw bytes by SM2Base.
                    d = SM2Base.hexByteArrayToByteArray(d);
                    this.privateKey = new ECPrivateKeyParameters(new BigInteger(d), SM2Base.DOMAIN_PARAMS);
                    break;
                }
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * 使用SM2私钥解密。
     * 除了 C1C2C3 模式,还有 C1C3C2 模式
     * @param data 密文。数据包含 c1 || c2 || c3
     * @return 明文数据
     * @throws InvalidCipherTextException 无效密文
     */
    public byte[] decrypt(byte[] data) throws InvalidCipherTextException {
        // Ciphertext is read as C1||C2||C3, so data laid out as C1||C3||C2 will not decrypt
        // correctly.
        SM2Engine sm2Engine = new SM2Engine(SM2Engine.Mode.C1C2C3);
        sm2Engine.init(false, privateKey);
        return sm2Engine.processBlock(data, 0, data.length);
    }

    public byte[] sign(byte[] content) throws CryptoException {
        // Each call gets a fresh SecureRandom for the signing nonce. No user ID is passed, so the
        // signer's default identity enters the digest, and a verifier must use the same one.
        SM2Signer signer = new SM2Signer();
        ParametersWithRandom pwr = new ParametersWithRandom(
                privateKey, new SecureRandom());
        signer.init(true, pwr);
        signer.update(content, 0, content.length);
        return signer.generateSignature();
    }

    public BigInteger[] signNRS(byte[] content) throws CryptoException {
        // Same setup as sign, but SM2Signer_New returns the signature as numbers rather than an
        // encoded byte array.
        SM2Signer_New signer = new SM2Signer_New();
        ParametersWithRandom pwr = new ParametersWithRandom(
                privateKey, new SecureRandom());
        signer.init(true, pwr);
        signer.update(content, 0, content.length);
        return signer.generateSignatureNRS();
    }
}
