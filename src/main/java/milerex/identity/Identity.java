/*
 * Bundles a named key pair with its algorithm settings, password and certificate, and routes sign,
 * verify, encrypt and decrypt to the key objects according to KeyParam. The private key can be
 * locked: lock encrypts its bytes into PrikeyRawByte with an SM4 key derived from a password and
 * clears Prikey. unLock reverses this, so signing and decryption work only while the identity is
 * unlocked. dump and load turn the whole identity into Base64 text of Jackson JSON, built through
 * IdentityUtil's inner form and optionally SM4-CBC encrypted with a password-derived key. KeyParam
 * must be set before any algorithm-dependent call.
 */
package milerex.identity;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import milerex.Common;
import milerex.certificate.cert.CertException;
import milerex.certificate.cert.Certificate;
import milerex.crypto.AsymKeyException;
import milerex.crypto.KeyUtils;
import milerex.crypto.PrivateKeyInterface;
import milerex.crypto.PublicKeyInterface;
import milerex.crypto.SM4;
import milerex.crypto.sm2.SM2PrivateKey;
import milerex.crypto.sm2.SM2PublicKey;

import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.pqc.math.linearalgebra.ByteUtils;

public class Identity {
    /**
     * 身份名
     */
    private String Name;

    /**
     * 密钥参数
     */
    private KeyParam KeyParam;

    /**
     * 私钥
     */
    private PrivateKeyInterface Prikey;

    /**
     * 序列化后的私钥，如果该字段不为空，则私钥字节内容为对称密钥加密
     */
    private byte[] PrikeyRawByte;

    /**
     * 公钥
     */
    private PublicKeyInterface Pubkey;

    /**
     * 口令
     */
    private String Passwd;

    /**
     * 证书
     */
    private Certificate Cert;

    /**
     * 是否为默认身份
     */
    private boolean IsDefault;

    /**
     * Also takes PrikeyRawByte, so a locked identity (prikey null, prikeyRawByte set) can be
     * rebuilt directly.
     */
    public Identity(String name, KeyParam keyParam, PrivateKeyInterface prikey, byte[] prikeyRawByte, PublicKeyInterface pubkey, String passwd, Certificate cert, boolean isDefault) {
        Name = name;
        KeyParam = keyParam;
        Prikey = prikey;
        PrikeyRawByte = prikeyRawByte;
        Pubkey = pubkey;
        Passwd = passwd;
        Cert = cert;
        IsDefault = isDefault;
    }

    /**
     * Leaves PrikeyRawByte null, so the identity starts out not locked.
     */
    public Identity(String name, KeyParam keyParam, PrivateKeyInterface prikey, PublicKeyInterface pubkey, String passwd, Certificate cert, boolean isDefault) {
        Name = name;
        KeyParam = keyParam;
        Prikey = prikey;
        Pubkey = pubkey;
        Passwd = passwd;
        Cert = cert;
        IsDefault = isDefault;
    }

    /**
     * Leaves every field unset; KeyParam must be assigned before sign, verify, unLock or toString,
     * which read it without a null check.
     */
    public Identity() {
    }

    /**
     * 身份签名，如果私钥为空，则返回空
     * @param content 数据
     * @return 签名
     * @throws CryptoException 密码学的签名异常，内部异常，会在调用签名算法时产生
     */
    public byte[] sign(byte[] content) throws CryptoException {
        // A null Prikey, which includes the locked state, gives null rather than an exception.
        if(this.Prikey == null){
            return null;
        }
        switch(this.KeyParam.PublicKeyAlgorithm){
            case Common.SM2:
                // The cast assumes an SM2 public-key algorithm always comes with an SM2PrivateKey;
                // any other implementation throws ClassCastException.
                SM2PrivateKey sm2PrivateKey = (SM2PrivateKey) this.Prikey;
                // Only SM3withSM2 is handled; any other signature algorithm also returns null,
                // just as a missing key does.
                switch (KeyParam.SignatureAlgorithm){
                    case Common.SM3withSM2:
                        return sm2PrivateKey.sign(content);
                    default:
                        return null;
                }

            default:
                return null;
        }
    }


    /**
     * Mirrors sign, with the same null cases, but returns the BigInteger array from
     * SM2PrivateKey.signNRS.
     */
    public BigInteger[] signNRS(byte[] content) throws CryptoException {
        if(this.Prikey == null){
            return null;
        }
        switch(this.KeyParam.PublicKeyAlgorithm){
            case Common.SM2:
                SM2PrivateKey sm2PrivateKey = (SM2PrivateKey) this.Prikey;
                switch (KeyParam.SignatureAlgorithm){
                    case Common.SM3withSM2:
                        return sm2PrivateKey.signNRS(content);
                    default:
                        return null;
                }

            default:
                return null;
        }
    }


    /**
     * 验证签名
     * @param msg 源数据
     * @param digest 签名
     * @return 是否验证成功
     */
    public boolean verify(byte[] msg, byte[] digest) throws IdentityException, AsymKeyException {
        // Unlike sign, bad input, a missing key and unknown algorithms are thrown as exceptions
        // instead of being returned as null or false.
        if (msg == null){
            throw new IdentityException("source data should not be null");

        }
        if (digest == null){
            throw new IdentityException("digest should not be null");
        }
        if (this.Pubkey == null){
            throw new IdentityException("pubkey in identity is null");
        }
        switch(this.KeyParam.PublicKeyAlgorithm){
            case Common.SM2:
                SM2PublicKey sm2PublicKey = (SM2PublicKey) this.Pubkey;
                switch (KeyParam.SignatureAlgorithm){
                    case Common.SM3withSM2:
                        return sm2PublicKey.verify(msg, digest);
                    default:
                        throw new AsymKeyException("unknown signatureAlgorithm");
                }

            default:
                throw new AsymKeyException("unknown asymmetric algorithm");
        }
    }

    /**
     * 使用身份的私钥进行解密
     * @param cipher 密文
     * @return 解密结果
     * @throws InvalidCipherTextException 密码学的密文异常，内部异常，会在调用解密算法时产生
     * @throws IdentityException 身份不存在私钥
     */
    public byte[] decrypt(byte[] cipher) throws InvalidCipherTextException, IdentityException {
        // Throws while the identity is locked, since lock clears Prikey; the key's own decrypt
        // decides the cipher layout.
        if(this.Prikey == null){
            throw new IdentityException("prikey in identity should not be null");
        }
        return this.Prikey.decrypt(cipher);
    }

    /**
     * 使用身份的公钥进行加密
     * @param content 明文
     * @return 密文
     * @throws InvalidCipherTextException 密码学的密文异常，内部异常，会在调用加密算法时产生
     * @throws IdentityException 身份不存在公钥
     */
    public byte[] encrypt(byte[] content) throws InvalidCipherTextException, IdentityException {
        // Works whether or not the identity is locked, because lock only touches the private-key
        // fields.
        if(this.Pubkey == null){
            throw new IdentityException("public in identity should not be null");
        }
        return this.Pubkey.encrypt(content);
    }

    /**
     * 构建包含有身份私钥，相关参数以及证书的字节数组
     * @param passwd 用户口令
     * @throws NoSuchPaddingException 口令加密出错
     * @throws InvalidAlgorithmParameterException
     * @throws CertException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws JsonProcessingException
     */
    public byte[] dump(String passwd) throws NoSuchPaddingException, InvalidAlgorithmParameterException, CertException, IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, JsonProcessingException, IdentityException {
        // IdentityUtil.parseIdentityToInner builds the serializable form, and Jackson turns it
        // into JSON bytes.
        ObjectMapper mapper = new ObjectMapper();
        InnerIdentity innerIdentity = IdentityUtil.parseIdentityToInner(this);
        byte[] bytesOfInnerIdentity = mapper.writeValueAsBytes(innerIdentity);
        // Without a password the JSON is only Base64-encoded, and load must then also be given a
        // null or empty password.
        if (passwd == null || passwd.length() == 0){
            return Base64.getEncoder().encode(bytesOfInnerIdentity);
        }
        // passwd.getBytes() uses the platform default charset, so a non-ASCII password must be
        // loaded under the same default charset; the IV is a fixed 16 zero bytes, matching load.
        byte[] sm4key = KeyUtils.get16bytePasswd(passwd.getBytes());
        byte[] cipher = SM4.encrypt_CBC_Padding(sm4key, new byte[16], bytesOfInnerIdentity);
        return Base64.getEncoder().encode(cipher);
    }


    /**
     * 根据输入的包含有序列化某个身份数据的字节，加载身份
     * @param bytesOfSerialization 身份对象序列化后的字节
     * @param passwd 口令
     * @return 身份
     * @throws BadPaddingException
     * @throws NoSuchPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchAlgorithmException
     * @throws IllegalBlockSizeException
     * @throws NoSuchProviderException
     * @throws InvalidKeyException
     */
    public static Identity load(byte[] bytesOfSerialization, String passwd) throws BadPaddingException, NoSuchPaddingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, IllegalBlockSizeException, NoSuchProviderException, InvalidKeyException, CertException {
        // Steps run in reverse of dump: Base64 decoding, then optional SM4-CBC decryption with the
        // same derived key and zero IV, then JSON parsing.
        byte[] bytesOfIdentity = Base64.getDecoder().decode(bytesOfSerialization);
        byte[] plain;
        if (passwd == null || passwd.length() == 0){
            plain = bytesOfIdentity;
        }else{
            byte[] sm4Key = KeyUtils.get16bytePasswd(passwd.getBytes());
            plain = SM4.decrypt_CBC_Padding(sm4Key, new byte[16], bytesOfIdentity);
        }

        ObjectMapper mapper = new ObjectMapper();
        InnerIdentity innerIdentity = null;
        try {
            innerIdentity = mapper.readValue(plain, InnerIdentity.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return IdentityUtil.parseInnerToIdentity(innerIdentity);
    }

    /**
     * 使用口令加密私钥并存入PrikeyRawByte字段，清空Prikey字段
     * 如果加密算法未知，则返回false，否则返回true
     * @param passwd 口令
     * @param algo 对称加密类型
     * @return 是否成功
     * @throws IdentityException 口令为空
     */
    public boolean lock(String passwd,int algo) throws IdentityException, NoSuchPaddingException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException, InvalidKeyException {
        // Only SM4ECB is handled; any other algo returns false and leaves both key fields
        // unchanged.
        switch (algo){
            case Common.SM4ECB:{
                // A null passwd throws NullPointerException here and an empty one throws
                // IdentityException. Prikey must be non-null, so locking an already locked
                // identity fails at getBytes.
                if (passwd.length()==0) {
                    throw new IdentityException("密码应为16位");
                }
                byte[] passHash = KeyUtils.get16bytePasswd(passwd.getBytes());
                // The exported key bytes are encrypted with SM4 in ECB mode; unLock needs the same
                // password and Common.SM4ECB to recover them.
                this.PrikeyRawByte = SM4.encrypt_ECB_Padding(passHash, this.Prikey.getBytes());
                // Clearing Prikey is what makes sign return null and decrypt throw until unLock
                // succeeds.
                this.Prikey = null;
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * True only while encrypted key bytes are held, so an identity with no private key at all is
     * also not locked.
     */
    public boolean isLocked(){
        return this.PrikeyRawByte!=null && this.PrikeyRawByte.length > 0;
    }

    /**
     * 使用口令从字段PrikeyRawByte中获得私钥，并且赋值给字段Prikey，并且清空PrikeyRawByte
     * 如果口令为空或解出的私钥无效，则返回false，否则返回true
     * @param passwd 口令
     * @param algo 对称加密类型
     * @return 是否成功
     * @throws IdentityException 未知对称加密算法
     */
    public boolean unLock(String passwd, int algo) throws IdentityException, NoSuchPaddingException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException, InvalidKeyException {
        // Unlike lock, an unknown algo throws here instead of returning false.
        switch (algo){
            case Common.SM4ECB:
                if (passwd == null || passwd.length() == 0){
                    return false;
                }
                byte[] passHash = KeyUtils.get16bytePasswd(passwd.getBytes());
                byte[] dec = SM4.decrypt_ECB_Padding(passHash, this.PrikeyRawByte);
                // The decrypted bytes go back through setBytes via unMarshalPrivateKey, and a
                // rejected length gives null.
                PrivateKeyInterface privateKey = KeyUtils.unMarshalPrivateKey(dec, this.KeyParam.PublicKeyAlgorithm);
                // On failure PrikeyRawByte is kept, so unLock can be retried with another
                // password.
                if (privateKey == null) {
                    return false;
                }
                this.Prikey = privateKey;
                // Dropping the encrypted copy makes isLocked false; a later lock encrypts again
                // from Prikey.
                this.PrikeyRawByte = null;
                return true;
            default:
                throw new IdentityException("未知对称加密算法");
        }
    }

    /**
     * 判断身份是否持有私钥，包括已加密的私钥
     * @return 是否持有私钥
     */
    public boolean hasPrivateKey() {
        // A locked key also counts, so this can be true while sign returns null.
        return this.Prikey != null || (this.PrikeyRawByte != null && this.PrikeyRawByte.length > 0);
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public KeyParam getKeyParam() {
        return KeyParam;
    }

    public void setKeyParam(KeyParam keyParam) {
        KeyParam = keyParam;
    }

    public PrivateKeyInterface getPrikey() {
        return Prikey;
    }

    public void setPrikey(PrivateKeyInterface prikey) {
        Prikey = prikey;
    }

    public byte[] getPrikeyRawByte() {
        return PrikeyRawByte;
    }

    public void setPrikeyRawByte(byte[] prikeyRawByte) {
        PrikeyRawByte = prikeyRawByte;
    }

    public PublicKeyInterface getPubkey() {
        return Pubkey;
    }

    public void setPubkey(PublicKeyInterface pubkey) {
        Pubkey = pubkey;
    }

    public String getPasswd() {
        return Passwd;
    }

    public void setPasswd(String passwd) {
        Passwd = passwd;
    }

    public Certificate getCert() {
        return Cert;
    }

    public void setCert(Certificate cert) {
        Cert = cert;
    }

    public boolean isDefault() {
        return IsDefault;
    }

    public void setDefault(boolean aDefault) {
        IsDefault = aDefault;
    }

    @Override
    public String toString() {
        // Prikey and Passwd print only as <hidden> or null, while PrikeyRawByte, which holds the
        // encrypted key while locked, prints as hex; KeyParam must be non-null here.
        return "Identity{" +
                "Name='" + Name + '\'' +
                ", KeyParam.signAlgo=" + KeyParam.SignatureAlgorithm +
                ", KeyParam.pubAlgo=" + KeyParam.PublicKeyAlgorithm +
                ", Prikey=" + (Prikey != null?"<hidden>":"null") +
                ", pubKey=" + (Pubkey != null?ByteUtils.toHexString(Pubkey.getBytes()):"null") +
                ", PrikeyRawByte=" + (PrikeyRawByte==null?"null":ByteUtils.toHexString(PrikeyRawByte)) +
                ", Pubkey=" + Pubkey +
                ", Passwd=" + (Passwd != null?"<hidden>":"null") +
                ", Cert=" + Cert +
                ", isDefault=" + IsDefault +
                '}';
    }
}
