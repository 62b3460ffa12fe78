/*
 * Client-side handshake and envelope unpacking for the TCP layer. sslSetup creates a symmetric key
 * and sends it inside a setup envelope, encrypted to the server's public key. It accepts the key
 * only after the server answers with a resp envelope whose SM4-decrypted body carries code 200.
 * sslDePacket then opens each incoming envelope, using that key whenever the flag marks the
 * envelope as encrypted. The integer constants are the wire values of the envelope fields and the
 * status codes.
 */
package VelviRix.TCPNet;

import VelviRix.Security.BC_KeyManager;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.crypto.InvalidCipherTextException;

public class SSL {

    /**
     * Values for SSL_Message.IsEncrypted; 0 is the encrypted case.
     */
    public static final int encrypted=0;
    public static final int not_encrypted=1;

    /**
     * Values for SSL_Message.MType.
     */
    public static final int normal=0;
    public static final int setup=1;
    public static final int resp=2;

    /**
     * Status codes carried in the Code fields.
     */
    public static final int success=200;
    public static final int bad_request=400;
    public static final int not_authorized=403;
    public static final int server_error=500;

    private static final String KEY_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    /**
     * Each character is drawn uniformly from the 62 symbols above, so a length of 16 gives 16
     * ASCII characters.
     */
    private static String randomKeyString(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * Returns the agreed key, or null on any failure in serialization, encryption, writing,
     * reading, decryption or a non-200 code.
     */
    public static String sslSetup(Conn conn, String pubKey, BC_KeyManager key, BC_KeyManager serverKey){
        String secretKey = randomKeyString(16);   //需要对称加密的key
        SSL_SetupMessage sm = new SSL_SetupMessage();

        // The client's own public key goes inside the encrypted body as Nonce, next to the new
        // key, so both travel only under the server key.
        sm.Nonce = pubKey;
        sm.Secretkey  = secretKey;

        String data = null;
        try {
            data = sm.toJson();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }
        byte[] encData = null;
        try {
            encData = serverKey.Encrypt(data);
        } catch (InvalidCipherTextException e) {
            e.printStackTrace();
            return null;
        }
        SSL_Message sslMessage = new SSL_Message();
        // Only the outer envelope is plain JSON; its Data holds the ciphertext from
        // serverKey.Encrypt.
        sslMessage.IsEncrypted = encrypted;
        sslMessage.MType = setup;
        sslMessage.Data = encData;

        String ms = null;
        try {
            ms = sslMessage.toJson();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }

        System.out.println("test 000: mesdata: "+new String(ms.getBytes(StandardCharsets.UTF_8)));


        if(!conn.writeV2(ms.getBytes(StandardCharsets.UTF_8))){
            System.out.println("SSL write error");
            return null;
        }

        System.out.println("test 111");

        // readSSL returns the Data of the resp envelope, which is still SM4 ciphertext under the
        // key just sent.
        byte[] resData = conn.readSSL();
        if (resData == null) {
            System.out.println("SSL readSSL error");
            return null;
        }

        System.out.println("test  222: "+new String(resData));

        byte[] decRes = null;
        try {
            // Decrypting with the key just sent ties this reply to this setup; any decryption
            // error ends the handshake with null.
            decRes = BC_KeyManager.SM4Decrypt(secretKey, resData);
        } catch (IllegalBlockSizeException | InvalidKeyException | NoSuchProviderException | NoSuchAlgorithmException | BadPaddingException | NoSuchPaddingException e) {
            e.printStackTrace();
            return null;
        }

        SSL_RespMessage resp = new SSL_RespMessage();
        resp.unJson(decRes, resp);

        if (resp.Code != success){
            System.out.println("SSL setup failed, the server doesn't accept the request, and the status code is "+resp.Code);
            return null;
        }

        return secretKey;
    }

    /**
     * Returns a four-slot list: [0] the key passed in, always unchanged; [1] the encryption flag;
     * [2] the status; [3] the payload or null. The slots start as not_encrypted, 400 and null, and
     * every failure returns them as they are, so callers test slot 3 for null. For example, an
     * envelope with IsEncrypted 0 and a working key gives [key, 0, 200, decrypted bytes].
     */
    public static ArrayList sslDePacket(byte[] data, int role, String secretKey){
        ArrayList result = new ArrayList();  // secretkey, isEncrypted, errCode, data

        result.add(secretKey);
        result.add(not_encrypted);
        result.add(bad_request);
        result.add(null);

        SSL_Message res = new SSL_Message();
        res.unJson(data, res);
        // Plain envelopes are accepted without any key, and slot 1 stays not_encrypted.
        if (res.IsEncrypted == not_encrypted){
            result.set(2, success);
            result.set(3, res.Data);
            return result;
        }
         else if (res.IsEncrypted == encrypted){
            // An empty key cannot decrypt, so the defaults (status 400, no payload) are returned.
            if (secretKey.equals("")) {
                System.out.println("sslDePacket error: secretKey == \"\"");
                return result;
            }
             byte[] ans = null;
             try {
                 ans = BC_KeyManager.SM4Decrypt(secretKey, res.Data);
             } catch (IllegalBlockSizeException | NoSuchProviderException | InvalidKeyException | NoSuchAlgorithmException | BadPaddingException | NoSuchPaddingException e) {
                 e.printStackTrace();
                 return result;
             }
             if(ans == null){
                 System.out.println("SSL depacket failed, the secretKey can't use to decrypt the data");
                 return result;
             }
             result.set(1, encrypted);
             result.set(2, success);
             result.set(3, ans);
        } else{
             return result;
        }
        return result;
    }
}
