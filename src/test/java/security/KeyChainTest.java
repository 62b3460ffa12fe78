/*
 * Tests KeyChain signing and verification of Interest, Data and CPacket, password locking of
 * identities, private keys whose bytes lie at the edges of the 32-byte form, and self-signed
 * certificate generation. Before each test, a new KeyChain is opened on an empty temporary store,
 * and its current identity does the signing. Packets are signed, verified, then changed in name or
 * payload, and verification must then fail.
 */
package security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import component.Identifier;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;

import milerex.certificate.cert.CertUtils;
import milerex.certificate.cert.Certificate;
import milerex.crypto.sm2.SM2KeyPair;
import milerex.crypto.sm2.SM2PrivateKey;
import milerex.identity.Identity;
import milerex.identity.KeyParam;

import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import packet.CPacket;
import packet.Data;
import packet.Interest;

class KeyChainTest {
    @TempDir
    Path store;
    KeyChain keyChain;

    @BeforeEach
    void openStore() throws Exception {
        // JUnit gives each test its own temporary directory, so identities created in one test are
        // not seen in another.
        keyChain = new KeyChain(store.toString() + "/");
    }

    @Test
    void signedInterestVerifiesAndTamperedOneFails() throws Exception {
        Identity alice = keyChain.getIdentifyManager().createIdentityByName("/alice", "", true);
        assertNotNull(alice);
        keyChain.setCurrentIdentity(alice, "");

        Interest interest = new Interest();
        interest.setNameByString("/alice/hello");
        // signInterest signs with the current identity, which was set to /alice just above.
        keyChain.signInterest(interest);
        assertTrue(keyChain.verifyInterest(interest));

        // Changing the name after signing must break verification.
        interest.setNameByString("/alice/other");
        assertFalse(keyChain.verifyInterest(interest));
    }

    @Test
    void signedDataAndCPacketVerifyUntilTheirContentChanges() throws Exception {
        // No identity is set in this test, so the Data and the CPacket are signed by the store's
        // initial /localhost/operator identity, whose name they use.
        Data data = new Data();
        data.setNameByString("/localhost/operator/data");
        data.payload.setValue("original".getBytes(StandardCharsets.UTF_8));
        keyChain.signData(data);
        assertTrue(keyChain.verifyData(data));
        data.payload.setValue("changed".getBytes(StandardCharsets.UTF_8));
        assertFalse(keyChain.verifyData(data));

        CPacket cPacket = new CPacket();
        cPacket.setSrcIdentifier(new Identifier("/localhost/operator"));
        cPacket.setDstIdentifier(new Identifier("/bob"));
        cPacket.payload.setValue("original".getBytes(StandardCharsets.UTF_8));
        keyChain.signCPacket(cPacket);
        assertTrue(keyChain.verifyCPacket(cPacket));
        cPacket.payload.setValue("changed".getBytes(StandardCharsets.UTF_8));
        assertFalse(keyChain.verifyCPacket(cPacket));
    }

    @Test
    void lockedIdentitySignsOnlyOnceUnlockedWithItsPassword() throws Exception {
        // A non-empty password locks the identity when it is created, and a reopened store still
        // reports it as locked.
        Identity carol = keyChain.getIdentifyManager().createIdentityByName("/carol", "carol-password", true);
        assertTrue(carol.isLocked());
        assertTrue(new KeyChain(store.toString() + "/").getIdentityByName("/carol").isLocked());

        // Setting the locked identity as current with an empty password does not throw, yet the
        // identity still cannot sign and cannot be unlocked with that empty password.
        keyChain.setCurrentIdentity(carol, "");
        assertThrows(KeyChainException.class, () -> keyChain.checkIdentifyCanUseToSign(carol));
        assertFalse(carol.unLock("", 0));

        Identity current = keyChain.getCurrentIdentity();
        // A wrong password throws and leaves both the lock and the current identity as they were.
        assertThrows(KeyChainException.class, () -> keyChain.setCurrentIdentity(carol, "wrong-password"));
        assertTrue(carol.isLocked());
        assertEquals(current, keyChain.getCurrentIdentity());

        keyChain.setCurrentIdentity(carol, "carol-password");
        assertFalse(carol.isLocked());
        // Once the identity is unlocked, its toString must show neither the password nor the hex
        // of the private key.
        String printed = carol.toString();
        assertFalse(printed.contains("carol-password"));
        assertFalse(printed.contains(Hex.toHexString(carol.getPrikey().getBytes())));
        Interest interest = new Interest();
        interest.setNameByString("/carol/hello");
        keyChain.signInterest(interest);
        assertTrue(keyChain.verifyInterest(interest));
    }

    @Test
    void privateKeysWithALeadingZeroOrTheHighBitSetSurviveLockingAndSign() throws Exception {
        // Key bytes 00 01 00 … 00 begin with a zero byte, which must still be there in the same 32
        // bytes after lock and unlock.
        byte[] leadingZero = new byte[32];
        leadingZero[1] = 1;
        Identity zero = new Identity("/zero", new KeyParam(0, 0), new SM2PrivateKey(leadingZero), null, "", null, false);
        zero.lock("zero-password", 0);
        assertTrue(zero.unLock("zero-password", 0));
        assertArrayEquals(new SM2PrivateKey(leadingZero).getBytes(), zero.getPrikey().getBytes());

        SM2KeyPair pair;
        byte[] raw;
        // Generates key pairs until the private key's first byte has its high bit set. The hex key
        // is read as a non-negative BigInteger and written back as exactly 32 unsigned bytes, so
        // no extra sign byte is added even though the top bit is 1.
        do {
            pair = SM2KeyPair.generateKeyPair();
            raw = BigIntegers.asUnsignedByteArray(32, new BigInteger(1, Hex.decode(pair.getSm2PrivateKey().getBytes())));
        } while ((raw[0] & 0x80) == 0);
        SM2PrivateKey highBit = new SM2PrivateKey();
        // setBytes must accept this raw 32-byte form, and the resulting key must sign so that the
        // pair's public key verifies.
        assertTrue(highBit.setBytes(raw));
        byte[] message = "signed with the high bit set".getBytes(StandardCharsets.UTF_8);
        assertTrue(pair.getSm2PublicKey().verify(message, highBit.sign(message)));
    }

    @Test
    void generatedCertificateIsSelfSignedAndReplacedOnlyWhenForced() throws Exception {
        Identity grace = keyChain.getIdentifyManager().createIdentityByName("/grace", "", true);
        // A new identity has no certificate until one is generated.
        assertNull(grace.getCert());

        // With force false and no certificate yet, a self-signed one is made: issuer and subject
        // are both /grace, and its signature checks against /grace's own public key.
        keyChain.generateCertificationForIdentity(grace, false);
        Certificate issued = keyChain.getIdentityByName("/grace").getCert();
        assertEquals("/grace", issued.getIssuer());
        assertEquals("/grace", issued.getIssueTo());
        assertTrue(CertUtils.checkSign(CertUtils.parseCertToInnerCert(issued), grace.getPubkey()));

        // the key chain now holds the stored copy of /grace, which carries the certificate
        keyChain.generateCertificationForIdentity(keyChain.getIdentityByName("/grace"), false);
        // Without force, the existing certificate is kept, so the signature is unchanged.
        assertArrayEquals(issued.getSignature(), keyChain.getIdentityByName("/grace").getCert().getSignature());
        // With force true, a new certificate replaces the old one, and its signature differs.
        keyChain.generateCertificationForIdentity(keyChain.getIdentityByName("/grace"), true);
        assertFalse(Arrays.equals(issued.getSignature(), keyChain.getIdentityByName("/grace").getCert().getSignature()));
    }
}
