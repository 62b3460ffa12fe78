/*
 * SM4 block encryption through the JCA with PKCS#7 padding, in ECB or CBC mode. Each call builds
 * and initializes a new Cipher, so calls share no state. Decrypting needs the same key and mode,
 * and for CBC the same IV, that were used to encrypt.
 */
package milerex.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import milerex.Common;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * SM4对称加密，PKCS#7填充
 */
public class SM4 {
    static {
        // Registers Bouncy Castle with the JCA when the class loads, before the getInstance calls
        // below look up a provider by name. addProvider does nothing if a provider with the same
        // name is already installed.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * SM4 uses a 16-byte key, and other key lengths fail with InvalidKeyException. Padding always
     * adds 1 to 16 bytes, so 20 bytes of data encrypt to 32 bytes and 16 bytes also encrypt to 32.
     */
    public static byte[] encrypt_ECB_Padding(byte[] key, byte[] data) throws NoSuchPaddingException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance("SM4/ECB/PKCS7Padding", Common.BC_NAME);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "SM4"));
        return cipher.doFinal(data);
    }

    /**
     * The input must be a whole number of 16-byte blocks with valid padding, or
     * IllegalBlockSizeException or BadPaddingException is thrown.
     */
    public static byte[] decrypt_ECB_Padding(byte[] key, byte[] data) throws NoSuchPaddingException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance("SM4/ECB/PKCS7Padding", Common.BC_NAME);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "SM4"));
        return cipher.doFinal(data);
    }

    /**
     * The IV must be 16 bytes, one block long.
     */
    public static byte[] encrypt_CBC_Padding(byte[] key, byte[] iv, byte[] data) throws NoSuchPaddingException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance("SM4/CBC/PKCS7Padding", Common.BC_NAME);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "SM4"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    public static byte[] decrypt_CBC_Padding(byte[] key, byte[] iv, byte[] data) throws NoSuchPaddingException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance("SM4/CBC/PKCS7Padding", Common.BC_NAME);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "SM4"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }
}
