/*
 * Contract for a private key that can export and import its bytes, decrypt ciphertext and sign
 * content.
 */
package VelviRix.Security.SM2;

import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.InvalidCipherTextException;

public interface PrivateKeyInterface {
    byte[] getBytes();
    boolean setBytes(byte[] d);
    byte[] decrypt(byte[] data) throws InvalidCipherTextException;
    byte[] sign(byte[] content) throws CryptoException;
}
