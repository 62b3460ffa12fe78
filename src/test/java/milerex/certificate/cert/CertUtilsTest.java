/*
 * Exercises CertUtils and the IdentityManager certificate functions over a key chain stored in a
 * temporary directory. The certificate helper builds a certificate from an identity's public key
 * and name, an issuer name and an expiry time, which is then signed with a chosen private key. The
 * tests check three things: PEM dumps and imports keep serial, expiry, issuer and signature; both
 * SM4 PEM modes decode back; and verifyCert accepts a certificate only against the CA that signed
 * it and only before it expires.
 */
package milerex.certificate.cert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import milerex.Common;
import milerex.identity.Identity;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import security.IdentityManager;
import security.KeyChain;

class CertUtilsTest {
    @TempDir
    Path store;

    @Test
    void selfIssuedCertificateDumpsAndImportsWithAndWithoutPassword() throws Exception {
        IdentityManager manager = new KeyChain(store.toString() + "/").getIdentifyManager();
        Identity erin = manager.createIdentityByName("/erin", "", true);
        assertTrue(manager.selfIssue("/erin", ""));
        Certificate issued = manager.getIdentityByName("/erin").getCert();

        byte[] password = "pem-password".getBytes(StandardCharsets.UTF_8);
        // The dump and import round trip runs twice: first with no password through the
        // one-argument overloads, then with a password through the two-argument ones; after each
        // import, the stored certificate is read back from the manager.
        for (byte[] passwd : new byte[][] {null, password}) {
            String pem = passwd == null ? manager.dumpCert("/erin") : manager.dumpCert("/erin", passwd);
            assertTrue(passwd == null ? manager.importCert(pem.getBytes()) : manager.importCert(pem.getBytes(), passwd));
            Certificate imported = manager.getIdentityByName("/erin").getCert();
            assertEquals(issued.getSerialNumber(), imported.getSerialNumber());
            assertEquals(issued.getNotAfter(), imported.getNotAfter());
            // A self-issued certificate names the identity itself as its issuer.
            assertEquals("/erin", imported.getIssuer());
            // The imported certificate must still carry a signature made by /erin's own key,
            // checked against her public key.
            assertTrue(CertUtils.checkSign(CertUtils.parseCertToInnerCert(imported), erin.getPubkey()));
        }
    }

    @Test
    void bothPemModesRoundTrip() throws Exception {
        Identity frank = new KeyChain(store.toString() + "/").getIdentifyManager().createIdentityByName("/frank", "", true);
        Certificate cert = certificate(frank, "/frank", System.currentTimeMillis() + 60000);
        CertUtils.signCert(cert, frank.getPrikey());
        byte[] password = "pem-password".getBytes(StandardCharsets.UTF_8);
        // Each SM4 mode from Common must decode correctly when given the same password and mode it
        // was encoded with.
        for (int mode : new int[] {Common.SM4ECB, Common.SM4CBC}) {
            Certificate back = CertUtils.fromPem(CertUtils.toPem(cert, password, mode), password, mode);
            assertEquals(cert.getIssueTo(), back.getIssueTo());
            assertEquals(new String(cert.getPublicKey().getBytes()), new String(back.getPublicKey().getBytes()));
        }
    }

    @Test
    void caSignedCertificateVerifiesOnlyAgainstItsCaAndWhileValid() throws Exception {
        IdentityManager manager = new KeyChain(store.toString() + "/").getIdentifyManager();
        Identity ca = manager.createIdentityByName("/ca", "", true);
        Identity otherCa = manager.createIdentityByName("/other-ca", "", true);
        Identity user = manager.createIdentityByName("/user", "", true);
        Certificate caCert = certificate(ca, "/ca", System.currentTimeMillis() + 60000);

        Certificate valid = certificate(user, "/ca", System.currentTimeMillis() + 60000);
        CertUtils.signCert(valid, ca.getPrikey());
        assertTrue(CertUtils.verifyCert(caCert, valid));
        // A certificate built for /other-ca holds a different public key, so the signature made
        // with /ca's key does not verify against it.
        assertFalse(CertUtils.verifyCert(certificate(otherCa, "/other-ca", System.currentTimeMillis() + 60000), valid));

        // An expiry one second in the past makes verification fail even though the signature
        // itself is good.
        Certificate expired = certificate(user, "/ca", System.currentTimeMillis() - 1000);
        CertUtils.signCert(expired, ca.getPrikey());
        assertFalse(CertUtils.verifyCert(caCert, expired));
    }

    /**
     * Builds an unsigned VERSION1 certificate with serial 7 and usage Common.CertSign, valid from
     * one minute before now until notAfter; the remaining arguments are passed as null, zeros and
     * false.
     */
    private static Certificate certificate(Identity subject, String issuer, long notAfter) {
        long now = System.currentTimeMillis();
        return new Certificate(CertUtils.VERSION1, 7L, subject.getPubkey(), null, 0, 0, subject.getName(), issuer,
                now - 60000, notAfter, Common.CertSign, false, now);
    }
}
