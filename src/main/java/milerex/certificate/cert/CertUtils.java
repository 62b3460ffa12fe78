/*
 * Converts between Certificate, which holds its public key as an object, and the serializable
 * InnerCertificate, whose TbsCertificate holds the key as bytes and leaves out the signature.
 * Signing and verifying both run over Jackson JSON bytes of that TbsCertificate, so signCert and
 * checkSign must see the same field values. verifyCert checks the validity window, then the
 * signature, using the issuer's key or, for a self-signed CA, the certificate's own key. toPem and
 * fromPem carry the whole InnerCertificate as JSON inside a standard Base64 string, optionally
 * SM4-encrypted under a key derived from a password.
 */
package milerex.certificate.cert;

import VelviRix.Utils.Base64Helper;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import common.LoggerHelper;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import milerex.Common;
import milerex.crypto.KeyUtils;
import milerex.crypto.PrivateKeyInterface;
import milerex.crypto.PublicKeyInterface;
import milerex.crypto.SM4;

/**
 * 证书功能
 */
public class CertUtils {
    /**
     * The only version verifyCert handles; a certificate with any other version is reported
     * invalid.
     */
    public final static int VERSION1 = 1;
    // 解析证书
    public static InnerCertificate parseCertToInnerCert(Certificate certificate){
        // Convert Certificate to InnerCert
        TbsCertificate tbsCertificate = new TbsCertificate();
        // Every Certificate field except the signature is copied into the to-be-signed part, and
        // the signature goes only into the outer wrapper, so signing can hash the TbsCertificate
        // without including its own result.
        tbsCertificate.setVersion(certificate.getVersion());
        tbsCertificate.setSerialNumber(certificate.getSerialNumber());
        // *内层证书只存放公钥的bytes值
        tbsCertificate.setPublicKey(certificate.getPublicKey().getBytes());
        tbsCertificate.setSignatureAlgorithm(certificate.getSignatureAlgorithm());
        tbsCertificate.setPublicKeyAlgorithm(certificate.getPublicKeyAlgorithm());
        tbsCertificate.setIssueTo(certificate.getIssueTo());
        tbsCertificate.setIssuer(certificate.getIssuer());
        tbsCertificate.setNotAfter(certificate.getNotAfter());
        tbsCertificate.setNotBefore(certificate.getNotBefore());
        tbsCertificate.setKeyUsage(certificate.getKeyUsage());
        tbsCertificate.setCA(certificate.isCA());
        tbsCertificate.setTimestamp(certificate.getTimestamp());

        InnerCertificate innerCertificate = new InnerCertificate();
        // The signature algorithm is stored twice; this outer copy is the one parseInnerCertToCert
        // uses to decode the key bytes.
        innerCertificate.setSignatureAlgorithm(certificate.getSignatureAlgorithm());
        innerCertificate.setSignatureValue(certificate.getSignature());
        innerCertificate.setTbsCertificate(tbsCertificate);
        return innerCertificate;
    }

    public static Certificate parseInnerCertToCert(InnerCertificate innerCertificate) {
        Certificate certificate = new Certificate();
        certificate.setVersion(innerCertificate.getTbsCertificate().getVersion());
        certificate.setSerialNumber(innerCertificate.getTbsCertificate().getSerialNumber());
        // The key is decoded with the outer signatureAlgorithm, not publicKeyAlgorithm; a round
        // trip works because parseCertToInnerCert fills both algorithm copies from the same
        // Certificate field.
        PublicKeyInterface publicKey =
                KeyUtils.unMarshalPublicKey(innerCertificate.getTbsCertificate().getPublicKey(),
                        innerCertificate.getSignatureAlgorithm());
        certificate.setPublicKey(publicKey);
        certificate.setSignature(innerCertificate.getSignatureValue());
        certificate.setSignatureAlgorithm(innerCertificate.getTbsCertificate().getSignatureAlgorithm());
        certificate.setPublicKeyAlgorithm(innerCertificate.getTbsCertificate().getPublicKeyAlgorithm());
        certificate.setIssueTo(innerCertificate.getTbsCertificate().getIssueTo());
        certificate.setIssuer(innerCertificate.getTbsCertificate().getIssuer());
        certificate.setNotBefore(innerCertificate.getTbsCertificate().getNotBefore());
        certificate.setNotAfter(innerCertificate.getTbsCertificate().getNotAfter());
        certificate.setKeyUsage(innerCertificate.getTbsCertificate().getKeyUsage());
        certificate.setCA(innerCertificate.getTbsCertificate().isCA());
        certificate.setTimestamp(innerCertificate.getTbsCertificate().getTimestamp());
        return certificate;
    }

    // 逻辑检查，检查证书有效期合理
    public static boolean checkDuration(InnerCertificate innerCertificate){
        // Both bounds are inclusive and in epoch milliseconds: with notBefore 1000 and notAfter
        // 2000, a current time of 2000 passes, while 2001 or 999 returns false.
        long curTime = System.currentTimeMillis();
        if(innerCertificate.getTbsCertificate().getNotAfter() < curTime){
            return false;
        }
        if (innerCertificate.getTbsCertificate().getNotBefore() > curTime) {
            return false;
        }
        return true;
    }

    public static boolean checkSign(InnerCertificate cert, PublicKeyInterface publicKey) throws Exception {
        // Only Common.SM3withSM2 is handled and any other value throws; the algorithm is read from
        // the TbsCertificate, so it is itself covered by the signature.
        switch(cert.getTbsCertificate().getSignatureAlgorithm()){
            case Common.SM3withSM2:
                // These bytes must equal the ones signCert signed, so changing which
                // TbsCertificate properties are serialized makes existing signatures fail to
                // verify.
                byte[] bytesOfCert = serialization(cert.getTbsCertificate());
                return publicKey.verify(bytesOfCert, cert.getSignatureValue());
            default:
                throw new Exception("未定义的签名方法");
        }
    }
    // 序列化证书，方便签名
    public static byte[] serialization(TbsCertificate tbsCertificate) throws CertException {
        // A fresh default ObjectMapper on each call keeps the bytes the same for signCert and
        // checkSign; a Jackson failure is printed and rethrown as CertException.
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.writeValueAsBytes(tbsCertificate);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            throw new CertException("tbsCertificate serialization failed");
        }
    }
    /**
     * Serializes the whole InnerCertificate, signature included; this is the form toPem encodes.
     */
    public static byte[] serialization(InnerCertificate innerCertificate) throws CertException {
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.writeValueAsBytes(innerCertificate);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            throw new CertException("innerCertificate serialization failed");
        }
    }

    /**
     * Reads bytes into the class chosen by typeOfCert, and the caller casts the result. An unknown
     * type or a read failure prints the stack trace and returns null instead of throwing.
     */
    public static Object deserialization(byte[] bytesOfCert, int typeOfCert) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            Object object;
            switch (typeOfCert){
                case Common.InnerCertificate:
                    object = mapper.readValue(bytesOfCert, InnerCertificate.class);
                    break;
                case Common.TbsCertificate:
                    object = mapper.readValue(bytesOfCert, TbsCertificate.class);
                    break;
                default:
                    throw new CertException("未知证书类型");
            }
            return object;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (CertException e) {
            e.printStackTrace();
            return null;
        }
    }

    // 使用一个证书给另外一个证书签名
    public static void signCert(Certificate certificate , PrivateKeyInterface priv) throws Exception {
        // 生成tbs证书字节流
        final byte[] bytesOfCert = CertUtils.serialization(CertUtils.parseCertToInnerCert(certificate).getTbsCertificate());
        // The bytes are taken from the certificate's current fields before signing, so a later
        // change to any field other than the signature makes verifyCert fail.
        switch(certificate.getSignatureAlgorithm()){
            case Common.SM3withSM2:
                // Sets the signature on the passed certificate in place; since the signature is
                // not in the tbs bytes, signing again over unchanged fields signs the same input.
                certificate.setSignature(priv.sign(bytesOfCert));
                break;
            default:
                LoggerHelper.info("signAlgo: {}"  + certificate.getSignatureAlgorithm());
                throw new Exception("未定义的签名方法");
        }
    }

    // 验证证书，校验出发证书一致性，有效性等
    public static boolean verifyCert(Certificate ca, Certificate sub) throws Exception {
        InnerCertificate innerCertificate = CertUtils.parseCertToInnerCert(sub);
        switch(innerCertificate.getTbsCertificate().getVersion()){
            case VERSION1:
                // The validity window is checked first, so a certificate outside it returns false
                // without checking the signature; ca contributes only its public key.
                boolean isValid = checkDuration(innerCertificate);
                if(!isValid){ return false;}
                // With no ca and a CA subject, the certificate is checked as self-signed with its
                // own key; in every other case the key is taken from ca.
                if(ca == null && sub.isCA()){
                    // 自证书
                    return checkSign(innerCertificate, sub.getPublicKey());
                }else{
                    return checkSign(innerCertificate, ca.getPublicKey());
                }
        }
        return false;
    }

    public static String toPem(Certificate certificate, byte[] passwd, int symAlgoMode) throws CertException, NoSuchPaddingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, NoSuchProviderException, InvalidKeyException {
        // A null certificate gives an empty string; an unsigned one is rejected because the
        // encoded form carries the signature.
        if(certificate == null) {
            return "";
        }
        if(certificate.getSignature() == null) {
            throw new CertException("该证书未签名");
        }
        byte[] bytesOfCert = CertUtils.serialization(CertUtils.parseCertToInnerCert(certificate));
        byte[] ret;
        // A null or empty password leaves the JSON unencrypted; fromPem applies the same test, so
        // both sides need the same password and symAlgoMode.
        if(passwd == null || passwd.length <= 0) {
            ret = bytesOfCert;
        }else {
            // The password is turned into the 16-byte key SM4 uses; CBC mode uses a new
            // zero-filled 16-byte IV, which fromPem passes as well.
            byte[] sm4Key = KeyUtils.get16bytePasswd(passwd);
            switch(symAlgoMode){
                case Common.SM4ECB:
                    System.out.println("SM4ECB");
                    ret = SM4.encrypt_ECB_Padding(sm4Key, bytesOfCert);
                    break;
                case Common.SM4CBC:
                    System.out.println("SM4CBC");
                    ret = SM4.encrypt_CBC_Padding(sm4Key, new byte[16], bytesOfCert);
                    break;
                default:
                    throw new CertException("未定义的对称加密算法");
            }
        }
        // These lines only print other encodings and lengths to standard output; the return value
        // comes from the JDK encoder alone.
        System.out.println("raw cert dump length: " + ret.length);
        System.out.println("base64helper basic: " + Base64Helper.Base64BasicEncode(ret));
        System.out.println("base64helper basic-len: " + Base64Helper.Base64BasicEncode(ret).length());
        System.out.println("base64helper url: " + Base64Helper.Base64UrlEncode(ret));
        System.out.println("base64helper url-len: " + Base64Helper.Base64UrlEncode(ret).length());
        System.out.println("Base64Plus-len: " + (Base64Helper.Base64PlusEncode(new String(ret))).length());
        System.out.println("Base64Plus: " + (Base64Helper.Base64PlusEncode(new String(ret))));
        // Plain standard Base64 with no BEGIN/END lines or line breaks, which fromPem decodes
        // directly.
        return Base64.getEncoder().encodeToString(ret);
    }

    public static Certificate fromPem(String pemString, byte[] passwd, int symAlgoMode) throws CertException, BadPaddingException, NoSuchPaddingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, IllegalBlockSizeException, NoSuchProviderException, InvalidKeyException {
        // Text that is not valid Base64 makes the JDK decoder throw IllegalArgumentException.
        if(pemString == null || pemString.equals("")){
            throw new CertException("pem串为空");
        }else {
            byte[] bytesOfPem = Base64.getDecoder().decode(pemString);
            byte[] bytesOfCert;
            if(passwd == null || passwd.length <= 0){
                bytesOfCert = bytesOfPem;
            }else{
                byte[] sm4Key = KeyUtils.get16bytePasswd(passwd);
                switch(symAlgoMode){
                    case Common.SM4ECB:
                        System.out.println("frompem: SM4ECB");
                        bytesOfCert = SM4.decrypt_ECB_Padding(sm4Key, bytesOfPem);
                        break;
                    case Common.SM4CBC:
                        bytesOfCert = SM4.decrypt_CBC_Padding(sm4Key, new byte[16], bytesOfPem);
                        break;
                    default:
                        throw new CertException("未知的对称加密算法");
                }
            }
            // The decrypted JSON is read back as an InnerCertificate and rebuilt with a decoded
            // public key object.
            InnerCertificate innerCertificate =  (InnerCertificate)CertUtils.deserialization(bytesOfCert, Common.InnerCertificate);
            return parseInnerCertToCert(innerCertificate);
        }
    }
}
