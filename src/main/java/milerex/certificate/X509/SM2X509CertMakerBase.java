/*
 * Turns DER-encoded PKCS#10 requests into CA certificates. The request supplies the subject and
 * public key, while the issuer name, validity length, serial source and signing key come from the
 * constructor. Root and sub CA certificates differ only in their basic-constraints extension, and
 * both carry the same critical key usage.
 */
package milerex.certificate.X509;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Date;

import milerex.Common;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;

/**
 * Issues CA certificates from PKCS#10 requests, signed with SM3withSM2 by the issuer key pair.
 */
public class SM2X509CertMakerBase {
    private static final String SIGN_ALGO = "SM3withSM2";
    private final KeyPair issuerKeyPair;
    private final long expireTimeInMs;
    private final X500Name issuerDN;
    private final X509CertSNAllocator snAllocator;

    public SM2X509CertMakerBase(KeyPair issuerKeyPair, long expireTimeInMs, X500Name issuerDN, X509CertSNAllocator snAllocator) {
        this.issuerKeyPair = issuerKeyPair;
        this.expireTimeInMs = expireTimeInMs;
        this.issuerDN = issuerDN;
        this.snAllocator = snAllocator;
    }

    public X509Certificate makeRootCACert(byte[] csr) throws Exception {
        // A CA flag with no path length limit, so chains below this CA may have any depth.
        return makeCACert(csr, new BasicConstraints(true));
    }

    /**
     * A sub CA may issue end-entity certificates only (path length 0).
     */
    public X509Certificate makeSubCACert(byte[] csr) throws Exception {
        return makeCACert(csr, new BasicConstraints(0));
    }

    private X509Certificate makeCACert(byte[] csr, BasicConstraints basicConstraints) throws Exception {
        JcaPKCS10CertificationRequest request = new JcaPKCS10CertificationRequest(csr).setProvider(Common.BC_NAME);
        // Validity runs from the current clock to now plus expireTimeInMs; for example, 86400000
        // gives one day.
        long now = System.currentTimeMillis();
        // One serial is drawn per certificate, so each call asks the allocator anew.
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuerDN, snAllocator.nextSerialNumber(),
                new Date(now), new Date(now + expireTimeInMs), request.getSubject(), request.getPublicKey());
        builder.addExtension(Extension.basicConstraints, true, basicConstraints);
        // Allows certificate signing, CRL signing and ordinary digital signatures.
        builder.addExtension(Extension.keyUsage, true,
                new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign | KeyUsage.digitalSignature));
        // The to-be-signed data is signed with the issuer's private key, and the result is read
        // back as a JCA certificate through the same provider.
        return new JcaX509CertificateConverter().setProvider(Common.BC_NAME).getCertificate(
                builder.build(new JcaContentSignerBuilder(SIGN_ALGO).setProvider(Common.BC_NAME).build(issuerKeyPair.getPrivate())));
    }
}
