/*
 * Private-key contract shared by all algorithms: byte export and import, with setBytes reporting
 * whether the bytes were accepted, plus decryption and signing.
 */
package milerex.crypto;

import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.InvalidCipherTextException;

/**
 * 私钥接口
 * 统一所有算法的私钥接口
 */
public interface PrivateKeyInterface {
    byte[] getBytes();

    boolean setBytes(byte[] d);

    byte[] decrypt(byte[] cipher) throws InvalidCipherTextException;

    byte[] sign(byte[] content) throws CryptoException;
}
