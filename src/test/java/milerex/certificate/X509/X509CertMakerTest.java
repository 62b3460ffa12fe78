/*
 * Checks X509CertMaker with SM2 key pairs. It builds a self-signed root certificate and a sub-CA
 * certificate signed by the root key with SM3withSM2, and it runs the class's main method, which
 * writes a root certificate and private key under ./target. Each certificate must verify only with
 * its issuer's public key, and re-parsing a certificate's encoding must give back identical bytes.
 */
package milerex.certificate.X509;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.cert.X509Certificate;

import milerex.crypto.sm2.SM2Base;

import org.junit.jupiter.api.Test;

class X509CertMakerTest {
    /**
     * 365 days in milliseconds (365 × 86 400 000), passed as the validity length of both
     * certificates.
     */
    private static final long YEAR = 31536000000L;

    @Test
    void rootAndSubCaCertificatesCheckAgainstTheRightKeyOnly() throws Exception {
        KeyPair rootKeys = SM2Base.generateKeyPair();
        KeyPair subKeys = SM2Base.generateKeyPair();
        X509Certificate root = X509CertMaker.makeRootCA(rootKeys, "CN", "MIN", "MIN-GROUP", "ROOT", YEAR, "SM3withSM2");
        X509Certificate sub = X509CertMaker.makeSubCACert(rootKeys, root, subKeys, "CN", "MIN", "MIN-GROUP", "SUB", YEAR, "SM3withSM2");

        assertTrue(X509CertUtil.isValid(root, rootKeys.getPublic()));
        assertTrue(X509CertUtil.isValid(sub, rootKeys.getPublic()));
        // The sub-CA certificate was signed with the root's private key, so its own public key
        // must not verify it.
        assertFalse(X509CertUtil.isValid(sub, subKeys.getPublic()));
        // getBasicConstraints returns -1 for a non-CA certificate, so a value of zero or more
        // shows the sub certificate is marked as a CA.
        assertTrue(sub.getBasicConstraints() >= 0);
        assertArrayEquals(sub.getEncoded(), X509CertMaker.generateCert(sub.getEncoded()).getEncoded());
    }

    @Test
    void mainWritesTheRootCertificateAndKeyUnderTarget() throws Exception {
        // The old file is removed first, so reading it back later proves that main wrote it during
        // this run.
        Files.deleteIfExists(Paths.get("./target/root.cer"));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is captured so the printed lines can be checked, and the finally block
        // restores it even if main throws.
        System.setOut(new PrintStream(printed, true));
        try {
            X509CertMaker.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // it runs to its end: the reloaded key pair's algorithms are its last lines
        assertTrue(printed.toString().trim().endsWith("EC" + System.lineSeparator() + "EC"));
        X509Certificate root = X509CertMaker.generateCert("./target/root.cer");
        assertTrue(X509CertUtil.verify(root, root.getPublicKey()));
        assertTrue(Files.size(Paths.get("./target/root.priv")) > 0);
    }
}
