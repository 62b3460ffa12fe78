/*
 * Matching contract for a public key: byte export and import, encryption and signature
 * verification.
 */
package VelviRix.Security.SM2;

import org.bouncycastle.crypto.InvalidCipherTextException;

public interface PublicKeyInterface {
    byte[] getBytes();
    boolean setBytes(byte[] d);
    byte[] encrypt(byte[] data) throws InvalidCipherTextException;
    boolean verify(byte[] content, byte[] signdata);
}
