/*
 * Wraps an SM2 public point on the shared sm2p256v1 domain for encryption and signature checks. A
 * key made with the no-argument constructor has no point until setBytes succeeds, and getBytes,
 * encrypt and verify all need that point.
 */
package milerex.crypto.sm2;

import java.security.SecureRandom;

import milerex.crypto.PublicKeyInterface;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;

/**
 * SM2公钥
 *
 * 1.获取16进制形式的公钥（非压缩点），调用getBytes()方法
 * 2.设置公钥，调用setBytes(byte[] q)方法，接受16进制形式或点的原始字节
 */
public class SM2PublicKey implements PublicKeyInterface {

    private ECPublicKeyParameters publicKey;

    public SM2PublicKey() {
    }

    public SM2PublicKey(ECPublicKeyParameters publicKey) {
        this.publicKey = publicKey;
    }

    @Override
    public byte[] getBytes() {
        // The uncompressed point is 65 bytes, 0x04 followed by X and Y, so its hex form is 130
        // bytes, the length that setBytes tests for.
        return SM2Base.byteArraytoHexByteArray(this.publicKey.getQ().getEncoded(false));
    }

    /**
     * 设置公钥内容
     * 输入为非压缩点的16进制表示（130字节）或点的原始字节，其余情况返回false
     * @param q 公钥
     * @return 如果设置成功，则返回true，否则返回false
     */
    @Override
    public boolean setBytes(byte[] q) {
        try {
            // Raw point encodings are 33 or 65 bytes, so only hex text can be 130 bytes long.
            if (q.length == 130) {
                q = SM2Base.hexByteArrayToByteArray(q);
            }
            this.publicKey = new ECPublicKeyParameters(SM2Base.DOMAIN_PARAMS.getCurve().decodePoint(q), SM2Base.DOMAIN_PARAMS);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * SM2加密，采用 C1C2C3 的密文结构
     */
    @Override
    public byte[] encrypt(byte[] content) throws InvalidCipherTextException {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C2C3);
        engine.init(true, new ParametersWithRandom(this.publicKey, new SecureRandom()));
        // The output is C1 (a 65-byte point), then C2 (as long as the input), then C3 (a 32-byte
        // SM3 hash), so 10 bytes of input give 107 bytes.
        return engine.processBlock(content, 0, content.length);
    }

    /**
     * 验证SM2签名（SM3摘要）
     */
    @Override
    public boolean verify(byte[] msg, byte[] digest) {
        SM2Signer signer = new SM2Signer();
        // No user ID is supplied, so the signer's default ID goes into the hash. The second
        // argument is the signature itself, checked against msg.
        signer.init(false, this.publicKey);
        signer.update(msg, 0, msg.length);
        return signer.verifySignature(digest);
    }
}
