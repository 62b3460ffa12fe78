/*
 * Turns stored key bytes back into key objects for an algorithm code from Common, and derives a
 * 16-byte SM4 key from a password by hashing and folding. Empty input or an unsupported algorithm
 * gives null rather than an exception.
 */
package milerex.crypto;

import milerex.Common;
import milerex.crypto.sm2.SM2PrivateKey;
import milerex.crypto.sm2.SM2PublicKey;

public class KeyUtils {
    public static PublicKeyInterface unMarshalPublicKey(byte[] bytesOfPublicKey, int algorithm){
        if (bytesOfPublicKey == null || bytesOfPublicKey.length == 0){
            return null;
        }
        switch (algorithm){
            case Common.SM2:
                SM2PublicKey sm2PublicKey = new SM2PublicKey();
                sm2PublicKey.setBytes(bytesOfPublicKey);
                return sm2PublicKey;

            default:
                return null;
        }
    }

    public static PrivateKeyInterface unMarshalPrivateKey(byte[] bytesOfPrivateKey, int algorithm){
        if (bytesOfPrivateKey == null || bytesOfPrivateKey.length == 0){
            return null;
        }
        switch (algorithm){
            case Common.SM2:
                SM2PrivateKey sm2Prikey = new SM2PrivateKey();
                // Returns null when setBytes rejects the length, so a caller such as
                // Identity.unLock can treat null as unusable key bytes.
                return sm2Prikey.setBytes(bytesOfPrivateKey) ? sm2Prikey : null;

            default:
                return null;
        }
    }

    /**
     * 由口令派生16字节的SM4密钥
     * SM3杂凑算法，无论输入长度，输出均为32字节，
     * 将hash的后16字节逐字节加到前16字节上，取前16字节作为SM4密钥
     *
     * @param passwd 字节数组类型的密码
     * @return sm4Key
     */
    public static byte[] get16bytePasswd(byte[] passwd){
        byte[] hashPasswd = HashAlgo.sm3(passwd);
        if (hashPasswd.length == 32){
            // 32字节按字节相加合并成16字节
            for (int i=0; i<16; i++){
                // Byte addition wraps modulo 256: 0xF0 + 0x20 = 0x110, of which only 0x10 is kept.
                hashPasswd[i] += hashPasswd[i+16];
            }
        }
        byte[] sm4Key = new byte[16];
        System.arraycopy(hashPasswd, 0, sm4Key, 0, 16);
        return sm4Key;
    }
}
