/*
 * Public-key contract: byte export and import, encryption, and signature verification returning a
 * plain boolean.
 */
package milerex.crypto;

import org.bouncycastle.crypto.InvalidCipherTextException;

/**
 * 公钥接口
 * 统一所有算法的公钥使用接口
 */
public interface PublicKeyInterface {
    byte[] getBytes();

    boolean setBytes(byte[] q);

    byte[] encrypt(byte[] content) throws InvalidCipherTextException;

    boolean verify(byte[] msg, byte[] digest);
}
