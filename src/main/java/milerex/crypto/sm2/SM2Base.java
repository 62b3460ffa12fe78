/*
 * Holds the sm2p256v1 curve parameters shared by the SM2 key classes and hex conversions for keys
 * carried as ASCII hex bytes. It also has two key generators: one makes JCA keys for certificate
 * signing, and the other makes this package's own SM2KeyPair.
 */
package milerex.crypto.sm2;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;

import milerex.Common;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;

/**
 * SM2公共参数与工具
 * 密钥以16进制字符的字节形式传递
 */
public class SM2Base {
    /**
     * SM2推荐曲线 sm2p256v1
     */
    public static final ECDomainParameters DOMAIN_PARAMS;

    static {
        // GMNamedCurves supplies the curve, base point G, order N and cofactor H, and they are
        // copied once when the class loads.
        X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
        DOMAIN_PARAMS = new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN(), x9.getH());
    }

    /**
     * Two hex characters make one byte, so 130 hex bytes decode to 65 bytes.
     */
    public static byte[] hexByteArrayToByteArray(byte[] hex) {
        return Hex.decode(hex);
    }

    public static byte[] byteArraytoHexByteArray(byte[] bytes) {
        return Hex.encode(bytes);
    }

    /**
     * 生成JCA形式的SM2密钥对，可用于 SM3withSM2 签发X.509证书
     */
    public static KeyPair generateKeyPair() throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        // A fresh BouncyCastleProvider instance is passed in directly, so this works without that
        // provider being registered.
        KeyPairGenerator generator = KeyPairGenerator.getInstance(Common.ALGO_NAME_EC, new BouncyCastleProvider());
        generator.initialize(new ECGenParameterSpec("sm2p256v1"), new SecureRandom());
        return generator.generateKeyPair();
    }

    public static SM2KeyPair generateSM2KeyPair() {
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(DOMAIN_PARAMS, new SecureRandom()));
        AsymmetricCipherKeyPair keyPair = generator.generateKeyPair();
        // BigInteger.toByteArray is signed big-endian: a scalar with its top bit set gains a
        // leading zero byte (33 bytes), and one that starts with zero bytes comes out shorter than
        // 32.
        BigInteger d = ((ECPrivateKeyParameters) keyPair.getPrivate()).getD();
        ECPublicKeyParameters q = (ECPublicKeyParameters) keyPair.getPublic();
        return new SM2KeyPair(new SM2PrivateKey(d.toByteArray()), new SM2PublicKey(q));
    }
}
