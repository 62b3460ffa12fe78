/*
 * Converts between the live Identity, which holds key objects and a Certificate, and
 * InnerIdentity, which holds the same data as byte arrays and strings for JSON or storage.
 * parseIdentityToInner checks and flattens the keys and certificate. parseInnerToIdentity rebuilds
 * key objects through KeyUtils, using the public-key algorithm code from KeyParam. Both directions
 * read the shared static haveUsedCert flag, which decides whether the certificate goes through PEM
 * conversion or is set to null. Name, password, KeyParam and raw private-key bytes pass straight
 * from getter to setter.
 */
package milerex.identity;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import milerex.Common;
import milerex.certificate.cert.CertException;
import milerex.certificate.cert.CertUtils;
import milerex.certificate.cert.Certificate;
import milerex.crypto.KeyUtils;
import milerex.crypto.PrivateKeyInterface;
import milerex.crypto.PublicKeyInterface;

public class IdentityUtil {
    /**
     * Controls certificate handling in both conversion methods. When true, a missing certificate
     * is an error and certificates go through CertUtils PEM conversion. When false, a missing
     * certificate only prints a message and the converted object gets a null certificate.
     */
    private static boolean haveUsedCert = false;

    /**
     * Flattens an Identity for storage. A null in either key throws IdentityException, while a
     * null certificate throws only when haveUsedCert is set. Keys become byte arrays through their
     * getBytes methods.
     */
    public static InnerIdentity parseIdentityToInner(Identity identity)
            throws
            NoSuchPaddingException,
            InvalidKeyException,
            CertException,
            IllegalBlockSizeException,
            BadPaddingException,
            NoSuchAlgorithmException,
            NoSuchProviderException,
            InvalidAlgorithmParameterException,
            IdentityException {
        // Both keys are required, and they are checked before anything is built, so no
        // InnerIdentity comes from a half-filled identity.
        if (identity.getPubkey() == null) {
            throw new IdentityException("public key in identity is null");
        }
        if (identity.getPrikey() == null) {
            throw new IdentityException("private key in identity is null");
        }
        if (identity.getCert() == null) {
            if (haveUsedCert) {
                throw new IdentityException("certificate in identity is null");
            } else {
                System.out.println("certificate in identity is null");
            }
        }
        InnerIdentity innerIdentity = new InnerIdentity();
        //name
        innerIdentity.setName(identity.getName());
        //KeyParam
        innerIdentity.setKeyParam(identity.getKeyParam());
        //Prikey
        innerIdentity.setPrikey(identity.getPrikey().getBytes());
        //Pubkey
        innerIdentity.setPubkey(identity.getPubkey().getBytes());
        //Passwd
        innerIdentity.setPasswd(identity.getPasswd());
        //Cert
        if (haveUsedCert) {
            // Turns the certificate into a PEM string using the password's bytes and
            // Common.SM4CBC. The password must be non-null here, or getBytes throws
            // NullPointerException. parseInnerToIdentity must use the same password and mode to
            // read it back.
            innerIdentity.setCert(CertUtils.toPem(identity.getCert(),
                    identity.getPasswd().getBytes(), Common.SM4CBC));
        } else {
            innerIdentity.setCert(null);
        }
        //PrikeyRawByte
        innerIdentity.setPrikeyRawByte(identity.getPrikeyRawByte());
        return innerIdentity;
    }

    /**
     * Rebuilds an Identity from stored fields. Unlike the opposite direction, a null or empty key
     * array does not throw; the method returns null instead, so callers must check the result.
     * KeyParam must be non-null, because its PublicKeyAlgorithm is read for both keys.
     */
    public static Identity parseInnerToIdentity(InnerIdentity innerIdentity)
            throws
            BadPaddingException,
            InvalidKeyException,
            CertException,
            NoSuchPaddingException,
            NoSuchAlgorithmException,
            NoSuchProviderException,
            InvalidAlgorithmParameterException,
            IllegalBlockSizeException {
        Identity identity = new Identity();
        //name
        identity.setName(innerIdentity.getName());
        //KeyParam
        identity.setKeyParam(innerIdentity.getKeyParam());
        //Pubkey
        if (innerIdentity.getPubkey() == null || innerIdentity.getPubkey().length == 0) {
            return null;
        }
        //Prikey
        if (innerIdentity.getPrikey() == null || innerIdentity.getPrikey().length == 0) {
            return null;
        }
        // Both keys are decoded with KeyParam.PublicKeyAlgorithm; SignatureAlgorithm plays no part
        // in decoding.
        PublicKeyInterface pub = KeyUtils.unMarshalPublicKey(innerIdentity.getPubkey(),
                innerIdentity.getKeyParam().PublicKeyAlgorithm);
        identity.setPubkey(pub);
        // we got private key
        PrivateKeyInterface priv = KeyUtils.unMarshalPrivateKey(innerIdentity.getPrikey(),
                innerIdentity.getKeyParam().PublicKeyAlgorithm);
        identity.setPrikey(priv);
        //Passwd
        identity.setPasswd(innerIdentity.getPasswd());
        //Cert
        if (haveUsedCert) {
            // Reverses the toPem call in parseIdentityToInner. A null stored password fails at
            // getBytes before any decoding starts.
            Certificate certificate = CertUtils
                    .fromPem(innerIdentity.getCert(),
                            innerIdentity.getPasswd().getBytes(), Common.SM4CBC);
            identity.setCert(certificate);
        } else {
            identity.setCert(null);
        }
        //PrikeyRawByte
        identity.setPrikeyRawByte(innerIdentity.getPrikeyRawByte());
        return identity;
    }
}
