/*
 * Creates SM2-keyed X.509 root and subordinate CA certificates and parses certificates from bytes
 * or files. Each make method builds an X500Name from the four name parts, creates a CSR signed by
 * the subject's own key pair, and hands its encoding to SM2X509CertMakerBase, together with a
 * signing key pair, a validity length and a random serial allocator. The static block registers
 * Bouncy Castle when the class loads, because parsing and key lookups ask for that provider by
 * name.
 */
package milerex.certificate.X509;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;

import milerex.Common;
import milerex.crypto.sm2.SM2Base;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import util.FileUtil;

public class X509CertMaker {
    static {
        // addProvider leaves an existing Bouncy Castle registration in place, so loading this
        // class twice does no harm.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Generates a fresh SM2 key pair and never returns it, so the private key of the resulting
     * root is not available to makeSubCACert.
     */
    public static X509Certificate makeRootCA(String c, String o, String ou, String cn, long expireTimeInMs, String signAlgo) throws Exception {
        KeyPair rootKP = SM2Base.generateKeyPair();
        return makeRootCA(rootKP, c, o, ou, cn, expireTimeInMs, signAlgo);
    }

    /**
     * rootDN goes both into the maker and into the CSR, and the CSR is signed by rootKP's own
     * private key using signAlgo, for example "SM3withSM2".
     */
    public static X509Certificate makeRootCA(KeyPair rootKP, String c, String o, String ou, String cn,long expireTimeInMs, String signAlgo) throws Exception {
        X509CertSNAllocator snAllocator = new RandomSNAllocatorX509();
        X500Name rootDN = getDN(c, o, ou, cn);
        SM2X509CertMakerBase rootCertMaker = new SM2X509CertMakerBase(rootKP, expireTimeInMs, rootDN, snAllocator);
        byte[] rootCSR = X509CommonUtil.createCSR(rootDN, rootKP.getPublic(), rootKP.getPrivate(), signAlgo).getEncoded();
        return rootCertMaker.makeRootCACert(rootCSR);
    }

    /**
     * The CSR carries the subordinate name and public key signed by subKeyPair, while the maker is
     * built from rootKeyPair and the root's name.
     */
    public static X509Certificate makeSubCACert(KeyPair rootKeyPair, 
                                                X509Certificate rootCA,
                                                KeyPair subKeyPair,
                                                String c, String o, String ou, String cn,
                                                long expireTimeInMs, String signAlgo) throws Exception {
        X500Name subDN = getDN(c, o, ou, cn);
        // The name is taken from the root certificate's issuer field; for a root whose issuer
        // equals its subject, this is the root's own DN.
        X500Name rootDN = X500Name.getInstance(rootCA.getIssuerX500Principal().getEncoded());
        byte[] midCSR = X509CommonUtil.createCSR(subDN, subKeyPair.getPublic(), subKeyPair.getPrivate(), signAlgo).getEncoded();
        X509CertSNAllocator snAllocator = new RandomSNAllocatorX509();
        SM2X509CertMakerBase rootCertMaker = new SM2X509CertMakerBase(rootKeyPair, expireTimeInMs, rootDN, snAllocator);
        return rootCertMaker.makeSubCACert(midCSR);
    }

    /**
     * Adds the RDNs in the fixed order C, O, OU, CN, so equal inputs always give the same DN.
     */
    private static X500Name getDN(String c, String o, String ou, String cn) {
            X500NameBuilder builder = new X500NameBuilder(BCStyle.INSTANCE);
            builder.addRDN(BCStyle.C, c); //国家
            builder.addRDN(BCStyle.O, o); //组织名
            builder.addRDN(BCStyle.OU, ou); //单位名
            builder.addRDN(BCStyle.CN, cn); //通用名/域名
            return builder.build();
    }

    /**
     * The X.509 CertificateFactory accepts DER or PEM-wrapped bytes; it is requested from Bouncy
     * Castle by name.
     */
    public static X509Certificate generateCert(byte[] cert) throws CertificateException, NoSuchProviderException {
        CertificateFactory fact = CertificateFactory.getInstance(Common.X509, Common.BC_NAME);
        return (X509Certificate) fact.generateCertificate(new ByteArrayInputStream(cert));
    }

    /**
     * Reads the whole file and delegates to the byte overload, so the same format rules apply.
     */
    public static X509Certificate generateCert(String filePath) throws IOException, CertificateException, NoSuchProviderException {
        byte[] cert = FileUtil.readFile(filePath);
        return generateCert(cert);
    }

    public static void main(String[] args) {
        try {
            KeyPair rootKP = SM2Base.generateKeyPair();
            // 31536000000 ms is 365 × 24 × 3600 × 1000, a 365-day validity period.
            X509Certificate rootCA = X509CertMaker.makeRootCA(rootKP, "CN", "MIN", "MIN-GROUP", "MIN ROOT CA", 31536000000L, "SM3withSM2");


            //写证书文件
            FileUtil.writeFile("./target/root.cer", rootCA.getEncoded());
            //写私钥文件
            FileUtil.writeFile("./target/root.priv", rootKP.getPrivate().getEncoded());

            //验证证书是否可用
            rootCA.verify(rootKP.getPublic());

            // Prints the private key's encoding format; the reload below decodes the saved bytes
            // as PKCS#8.
            System.out.println(rootKP.getPrivate().getFormat());
            //byte[] --证书转换成X509格式证书
            CertificateFactory fact = CertificateFactory.getInstance(Common.X509, Common.BC_NAME);
            //公钥
            X509Certificate cert = (X509Certificate)fact.generateCertificate(new ByteArrayInputStream(rootCA.getEncoded()));
            // The public key is recovered by reparsing the encoded certificate rather than taken
            // from rootKP.
            PublicKey publicKey = cert.getPublicKey();

			// A Bouncy Castle EC key factory decodes the saved private key, and the printed
			// algorithm names show what each half of the pair decoded to.
			KeyFactory keyFac = KeyFactory.getInstance(Common.ALGO_NAME_EC, Common.BC_NAME);
			byte[] privBytes = FileUtil.readFile("./target/root.priv");
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privBytes);
			PrivateKey privateKey = keyFac.generatePrivate(keySpec);
			KeyPair keyPair = new KeyPair(publicKey,privateKey);
            System.out.println(publicKey.getAlgorithm());
            System.out.println(privateKey.getAlgorithm());

        } catch (Exception e) {
            // Any failure in the sequence is only printed, and main still returns normally.
            e.printStackTrace();
        }
    }
}
