/*
 * Holds an SM2 private scalar on the SM2Base domain parameters and uses it for SM2 decryption in
 * the C1C2C3 layout and for SM3-with-SM2 signing through BouncyCastle. The no-argument constructor
 * leaves the key unset, so setBytes must succeed before decrypt, sign or getBytes is called.
 * getBytes exports the scalar through SM2Base.byteArraytoHexByteArray. Identity.lock stores that
 * output and Identity.unLock feeds it back through setBytes, so the exported length must be one
 * that setBytes accepts.
 */
package milerex.crypto.sm2;

import java.math.BigInteger;
import java.security.SecureRandom;

import milerex.crypto.PrivateKeyInterface;

import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.BigIntegers;

/**
 * SM2私钥
 *
 * 1.获取16进制形式的私钥，调用getBytes()方法
 * 2.设置16进制形式的私钥，调用setBytes(byte[] d)方法
 */
public class SM2PrivateKey implements PrivateKeyInterface {

    private ECPrivateKeyParameters privateKey;


    public SM2PrivateKey() {
    }

    /**
     * 通过字节构造SM2私钥，输入的字节数组代表一个无符号大整数
     * @param d 私钥
     */
    public SM2PrivateKey(byte[] d){
        // BigInteger(1, d) reads d as unsigned big-endian, so a high first bit never yields a
        // negative scalar.
        this.privateKey = new ECPrivateKeyParameters(new BigInteger(1, d), SM2Base.DOMAIN_PARAMS);
    }


    /**
     * 通过字节构造SM2私钥
     * @param d 私钥
     * @param parameters 椭圆曲线参数
     */
    public SM2PrivateKey(byte[] d, ECDomainParameters parameters) {
        // A length of 33 is allowed because BigInteger.toByteArray adds a leading zero byte to a
        // 32-byte value whose first bit is set, and the unsigned read ignores that byte.
        if (!(d.length == 32 || d.length == 33)) {
            try {
                throw new SM2Exception("SM2私钥中，参数d长度应为32/33");
            } catch (SM2Exception e) {
                e.printStackTrace();
            }
        } else {
            this.privateKey = new ECPrivateKeyParameters(new BigInteger(1, d), parameters);
        }
    }

    @Override
    public byte[] getBytes() {
        // Left-pads d to exactly 32 bytes, so a small scalar still exports at a fixed length
        // before conversion.
        byte[] bytes = BigIntegers.asUnsignedByteArray(32, this.privateKey.getD());
        return SM2Base.byteArraytoHexByteArray(bytes);
    }


    /**
     * 设置私钥内容
     *
     * 1. 输入字节数组长度为32或33，视为私钥大整数的原始字节
     * 2. 输入字节数组长度为64或66，视为私钥大整数的16进制表示
     * 除以上两种情况外，会返回false，代表设置私钥不成功
     * @param d 私钥
     * @return 如果设置成功，则返回true，否则返回false
     */
    @Override
    public boolean setBytes(byte[] d){
        // Other lengths are rejected before the field is touched, so a failed call keeps the
        // previous key.
        if(d.length != 64 && d.length != 66 && d.length != 32 && d.length != 33 ){
            return false;
        }
        switch(d.length){
            case 32:
            case 33:
                this.privateKey = new ECPrivateKeyParameters(new BigInteger(1, d), SM2Base.DOMAIN_PARAMS);
                break;
            case 64:
            case 66:
                // Input of 64 or 66 bytes goes through SM2Base.hexByteArrayToByteArray first and
                // is then read as unsigned, like the raw case.
                d = SM2Base.hexByteArrayToByteArray(d);
                this.privateKey = new ECPrivateKeyParameters(new BigInteger(1, d), SM2Base.DOMAIN_PARAMS);
                break;
        }
        return true;
    }


    /**
     * SM2解密
     * 采用了 C1C2C3 的密文结构
     *
     * @param cipher 密文
     * @return 解密后的明文
     */
    @Override
    public byte[] decrypt(byte[] cipher) throws InvalidCipherTextException {
        // The cipher text must have been produced in the same C1C2C3 layout; init(false, ...)
        // selects decryption with the private key.
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C2C3);
        engine.init(false, this.privateKey);
        return engine.processBlock(cipher, 0, cipher.length);
    }


    /**
     * 数字签名，默认采用SM3进行摘要
     * 如果对同一份数据进行签名，那么每次计算的签名值都会不同，但都是合法的签名值。
     *
     * @param content 数据内容
     * @return 签名计算的结果封装成的ASN.1数据格式
     */
    @Override
    public byte[] sign(byte[] content) throws CryptoException {
        SM2Signer signer = new SM2Signer();
        // Wrapping the key with a fresh SecureRandom supplies the per-signature random value, and
        // init(true, ...) selects signing.
        ParametersWithRandom pwr = new ParametersWithRandom(this.privateKey, new SecureRandom());
        signer.init(true, pwr);
        signer.update(content, 0, content.length);
        return signer.generateSignature();
    }

    public BigInteger[] signNRS(byte[] content)throws CryptoException{
        // Uses the same set-up as sign, but through SM2Signer_New, and returns the BigInteger
        // array from generateSignatureNRS instead of encoded bytes.
        SM2Signer_New signer = new SM2Signer_New();
        ParametersWithRandom pwr = new ParametersWithRandom(this.privateKey, new SecureRandom());
        signer.init(true, pwr);
        signer.update(content, 0, content.length);
        return signer.generateSignatureNRS();
    }
}
