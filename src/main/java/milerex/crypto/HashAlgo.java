/*
 * Stateless hash and HMAC helpers: SM3 and HMAC-SM3 are computed directly with BouncyCastle digest
 * and MAC objects, while MD5, SHA-256, SHA-512 and their HMACs go through Apache commons-codec.
 * Each algorithm has a byte-array form plus string forms. The string forms encode the text (UTF-8
 * unless a Charset is given) and hash the resulting bytes, so the same text and charset give the
 * same result as the byte-array form. Every call builds its own digest or MAC object, so nothing
 * is kept between calls.
 */
package milerex.crypto;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.codec.digest.HmacAlgorithms;
import org.apache.commons.codec.digest.HmacUtils;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

public class HashAlgo {

    /**
     * 计算SM3-Hash值
     * @param content 源数据
     * @return 摘要
     */
    public static byte[] sm3(byte[] content){
        // A fresh digest per call keeps no state between calls, and the output array is sized from
        // getDigestSize, which is 32 bytes for SM3. A null content fails with NullPointerException
        // at content.length.
        SM3Digest digest = new SM3Digest();
        digest.update(content, 0, content.length);
        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);
        return hash;
    }

    /**
     * 计算SM3-Hash值，默认采用UTF-8进行字符串编码
     * @param content 源数据字符串
     * @return 摘要
     */
    public static byte[] sm3(String content){
        // Gives the same result as sm3(content, StandardCharsets.UTF_8).
        return sm3(content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 计算SM3-Hash值
     * @param content 源数据字符串
     * @param charset 字符串编码方式
     * @return 摘要
     */
    public static byte[] sm3(String content, Charset charset){
        return sm3(content.getBytes(charset));
    }

    /**
     * 计算SM3-HMAC
     * @param content 源数据
     * @param key HMAC密钥
     * @return 摘要
     */
    public static byte[] hmacSM3(byte[] content, byte[] key){
        // The key is wrapped anew on every call. The HMAC output length equals the SM3 digest
        // size, so the result is 32 bytes whatever the key or content length.
        KeyParameter keyParameter = new KeyParameter(key);
        SM3Digest digest = new SM3Digest();
        HMac mac = new HMac(digest);
        mac.init(keyParameter);
        mac.update(content, 0, content.length);
        byte[] result = new byte[mac.getMacSize()];
        mac.doFinal(result, 0);
        return result;
    }

    /**
     * 计算SM3-HMAC
     * @param content 源数据字符串
     * @param key HMAC密钥
     * @return 摘要
     */
    public static byte[] hmacSM3(String content, byte[] key){
        return hmacSM3(content.getBytes(StandardCharsets.UTF_8), key);
    }


    /**
     * 计算SM3-HMAC
     * @param content 源数据字符串
     * @param key HMAC密钥
     * @param charset 字符串编码方式
     * @return 摘要
     */
    public static byte[] hmacSM3(String content, byte[] key, Charset charset){
        return hmacSM3(content.getBytes(charset), key);
    }

    /**
     * 计算MD5
     */
    public static byte[] md5(String content, Charset charset){
        // With UTF-8 this matches md5(String), because commons-codec encodes that string as UTF-8;
        // the result is always 16 bytes.
        byte[] bytesOfContent = content.getBytes(charset);
        return md5(bytesOfContent);
    }

    /**
     * 计算MD5
     */
    public static byte[] md5(String content){
        return DigestUtils.md5(content);
    }

    /**
     * 计算MD5
     */
    public static byte[] md5(byte[] content){
        return DigestUtils.md5(content);
    }

    /**
     * 计算SHA-256
     */
    public static byte[] sha256(byte[] content){
        // The result is always 32 bytes.
        return DigestUtils.sha256(content);
    }


    /**
     * 计算SHA-256，默认使用UTF-8进行编码
     */
    public static byte[] sha256(String content){
        // DigestUtils encodes the string as UTF-8, so this equals sha256(content,
        // StandardCharsets.UTF_8).
        return DigestUtils.sha256(content);
    }

    /**
     * 计算SHA-256
     */
    public static byte[] sha256(String content, Charset charset){
        byte[] bytesOfContent = content.getBytes(charset);
        return DigestUtils.sha256(bytesOfContent);
    }

    /**
     * 计算SHA-512
     */
    public static byte[] sha512(byte[] content){
        // The result is always 64 bytes.
        return DigestUtils.sha512(content);
    }

    /**
     * 计算SHA-512默认使用UTF-8编码
     */
    public static byte[] sha512(String content){
        return DigestUtils.sha512(content);
    }

    /**
     * 计算SHA-512
     */
    public static byte[] sha512(String content, Charset charset){
        byte[] bytesOfContent = content.getBytes(charset);
        return DigestUtils.sha512(bytesOfContent);
    }

    /**
     * 计算HMAC-MD5
     * @param content 字符串
     * @param key 密钥
     */
    public static byte[] hmacMD5(String content, byte[] key){
        // HmacUtils.hmac(String) encodes the text as UTF-8, so use the Charset overload for other
        // encodings; the HMAC-MD5 result is 16 bytes.
        HmacUtils hmacMd5Util = new HmacUtils(HmacAlgorithms.HMAC_MD5, key);
        return hmacMd5Util.hmac(content);
    }

    /**
     * 计算HMAC-MD5
     * @param content 字节数据
     * @param key 密钥
     */
    public static byte[] hmacMD5(byte[] content, byte[] key){
        HmacUtils hmacMd5Util = new HmacUtils(HmacAlgorithms.HMAC_MD5, key);
        return hmacMd5Util.hmac(content);
    }

    /**
     * 计算HMAC-MD5
     * @param content 字符串
     * @param key 密钥
     * @param charset 字节编码
     */
    public static byte[] hmacMD5(String content, byte[] key, Charset charset){
        HmacUtils hmacMd5Util = new HmacUtils(HmacAlgorithms.HMAC_MD5, key);
        return hmacMd5Util.hmac(content.getBytes(charset));
    }

    /**
     * 计算HMAC-SHA256
     * @param content 字符串
     * @param key 密钥
     */
    public static byte[] hmacSHA256(String content, byte[] key){
        // A new HmacUtils is built per call, so the key is bound only for this computation; the
        // result is 32 bytes.
        HmacUtils hmacSha256Util = new HmacUtils(HmacAlgorithms.HMAC_SHA_256, key);
        return hmacSha256Util.hmac(content);
    }

    /**
     * 计算HMAC-SHA256
     * @param content 字节数据
     * @param key 密钥
     */
    public static byte[] hmacSHA256(byte[] content, byte[] key){
        HmacUtils hmacSha256Util = new HmacUtils(HmacAlgorithms.HMAC_SHA_256, key);
        return hmacSha256Util.hmac(content);
    }

    /**
     * 计算HMAC-SHA256
     * @param content 字符串
     * @param key 密钥
     * @param charset 字节编码
     */
    public static byte[] hmacSHA256(String content, byte[] key, Charset charset){
        HmacUtils hmacSha256Util = new HmacUtils(HmacAlgorithms.HMAC_SHA_256, key);
        return hmacSha256Util.hmac(content.getBytes(charset));
    }

    /**
     * 计算HMAC-SHA512
     * @param content 字符串
     * @param key 密钥
     */
    public static byte[] hmacSHA512(String content, byte[] key){
        // The string is encoded as UTF-8 by HmacUtils, and the result is 64 bytes.
        HmacUtils hmacSha512Util = new HmacUtils(HmacAlgorithms.HMAC_SHA_512, key);
        return hmacSha512Util.hmac(content);
    }

    /**
     * 计算HMAC-SHA512
     * @param content 字节数据
     * @param key 密钥
     */
    public static byte[] hmacSHA512(byte[] content, byte[] key){
        HmacUtils hmacSha512Util = new HmacUtils(HmacAlgorithms.HMAC_SHA_512, key);
        return hmacSha512Util.hmac(content);
    }

    /**
     * 计算HMAC-SHA512
     * @param content 字符串
     * @param key 密钥
     * @param charset 字节编码
     */
    public static byte[] hmacSHA512(String content, byte[] key, Charset charset){
        HmacUtils hmacSha512Util = new HmacUtils(HmacAlgorithms.HMAC_SHA_512, key);
        return hmacSha512Util.hmac(content.getBytes(charset));
    }
}
