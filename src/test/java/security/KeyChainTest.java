package security;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import milerex.identity.Identity;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import packet.Interest;

class KeyChainTest {
    @TempDir
    Path store;

    @Test
    void signedInterestVerifiesAndTamperedOneFails() throws Exception {
        KeyChain keyChain = new KeyChain(store.toString() + "/");
        Identity alice = keyChain.getIdentifyManager().createIdentityByName("/alice", "", true);
        assertNotNull(alice);
        keyChain.setCurrentIdentity(alice, "");

        Interest interest = new Interest();
        interest.setNameByString("/alice/hello");
        keyChain.signInterest(interest);
        assertTrue(keyChain.verifyInterest(interest));

        interest.setNameByString("/alice/other");
        assertFalse(keyChain.verifyInterest(interest));
    }
}
