/*
 * Holds one SM2 key pair and wraps it for string import and export, encryption, decryption,
 * signing and verification. Static helpers cover SM2 encryption under any given public key and SM4
 * ECB encryption. Keys start as empty SM2 objects until GenKeyPair or the setters fill them, so
 * the instance methods need keys loaded or generated first. Strings are converted to and from
 * bytes as UTF-8 throughout.
 */
package VelviRix.Security;

import VelviRix.Utils.Base64Helper;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import milerex.crypto.SM4;
import milerex.crypto.sm2.SM2KeyPair;
import milerex.crypto.sm2.SM2PrivateKey;
import milerex.crypto.sm2.SM2PublicKey;

import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.InvalidCipherTextException;

public class BC_KeyManager {
    private SM2PrivateKey prk = new SM2PrivateKey();
    private SM2PublicKey pub = new SM2PublicKey();

   /**
    * Replaces both keys together, discarding anything loaded earlier through the setters.
    */
   public void GenKeyPair(){
       SM2KeyPair sm2KeyPair = SM2KeyPair.generateKeyPair();
       this.prk = sm2KeyPair.getSm2PrivateKey();
       this.pub = sm2KeyPair.getSm2PublicKey();
   }

   public String GetPubkey(){
       return new String(this.pub.getBytes(), StandardCharsets.UTF_8);
   }

    public String GetPriKey(){
        return new String(this.prk.getBytes(), StandardCharsets.UTF_8);
    }

   /**
    * Returns setBytes's result unchanged, so callers can detect key data the library rejects.
    */
   public boolean SetPubkey(String data){
       return this.pub.setBytes(data.getBytes(StandardCharsets.UTF_8));
   }

    public boolean SetPrikey(String data){
        return this.prk.setBytes(data.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] Encrypt(String data) throws InvalidCipherTextException {
       return this.pub.encrypt(data.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The ciphertext arrives as a String and is turned back into bytes as UTF-8 before the private
     * key decrypts it.
     */
    public byte[] Decrypt(String data) throws InvalidCipherTextException {
       return this.prk.decrypt(data.getBytes(StandardCharsets.UTF_8));
    }

   /**
    * Signs with the private key and returns Base64 URL text, which is the form Verify expects as
    * its signature argument.
    */
   public String Sign(byte[] text) throws CryptoException {
       byte[] sig = this.prk.sign(text);
       return Base64Helper.Base64UrlEncode(sig);
   }

    /**
     * Returns the signature bytes without encoding, matching the byte[] Signature fields of the
     * signed request models.
     */
    public byte[] SignRaw(byte[] text) throws CryptoException {
        byte[] sig = this.prk.sign(text);
        System.out.println("sign raw: " + new String(sig));
        return sig;
    }

    /**
     * Returns the signature as the BigInteger values from signNRS instead of bytes.
     */
    public BigInteger[] SignNRS(byte[] text) throws CryptoException {
        return this.prk.signNRS(text);
    }

   /**
    * Checks against the supplied public key rather than this manager's own, decoding the Base64
    * URL signature first. Key data that setBytes rejects returns false without verifying.
    */
   public boolean Verify(byte[] text, String signature, String pubkey){
       byte[] sig = Base64Helper.Base64UrlDecode(signature);
       SM2PublicKey publicKey = new SM2PublicKey();
       boolean flag = publicKey.setBytes(pubkey.getBytes(StandardCharsets.UTF_8));
       if(!flag)return false;
       return publicKey.verify(text, sig);
   }

   /**
    * Returns null when the public key bytes are rejected; otherwise returns the SM2 ciphertext.
    */
   public static byte[] sm2encrypt(byte[] pubkey, byte[] text) throws InvalidCipherTextException {
       SM2PublicKey publicKey = new SM2PublicKey();
       boolean flag = publicKey.setBytes(pubkey);
       if(!flag)return null;
       return publicKey.encrypt(text);
   }

    /**
     * The UTF-8 bytes of the key string serve directly as the SM4 key in ECB mode with padding, so
     * the string must encode to the 16 bytes SM4 requires.
     */
    public static byte[] SM4Encrypt(String secretkey, byte[] origData) throws NoSuchPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException, BadPaddingException, InvalidKeyException, NoSuchProviderException {
        return SM4.encrypt_ECB_Padding(secretkey.getBytes(StandardCharsets.UTF_8), origData);
    }

    /**
     * Reverses SM4Encrypt with the same key string; a wrong key or corrupted data surfaces as one
     * of the declared exceptions.
     */
    public static byte[] SM4Decrypt(String secretkey, byte[] crypted) throws IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException {
       System.out.println("cry: " + Arrays.toString(crypted));
       return SM4.decrypt_ECB_Padding(secretkey.getBytes(StandardCharsets.UTF_8), crypted);
    }
}
