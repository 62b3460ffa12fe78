/*
 * Creates certificate signing requests whose DER form, from getEncoded, is the input that the make
 * methods of SM2X509CertMakerBase parse.
 */
package milerex.certificate.X509;

import java.security.PrivateKey;
import java.security.PublicKey;

import milerex.Common;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

public class X509CommonUtil {
    /**
     * Builds a PKCS#10 request for the subject, signed with its own private key. Needs the BC
     * provider registered.
     */
    public static PKCS10CertificationRequest createCSR(X500Name subject, PublicKey publicKey, PrivateKey privateKey, String signAlgo) throws OperatorCreationException {
        // The request is signed with the subject's own private key, so signAlgo, for example
        // SM3withSM2, must suit that key pair.
        return new JcaPKCS10CertificationRequestBuilder(subject, publicKey)
                .build(new JcaContentSignerBuilder(signAlgo).setProvider(Common.BC_NAME).build(privateKey));
    }
}
