/*
 * Tests that identities persist in an on-disk key chain store and can move between stores. Each
 * test opens KeyChain objects on subdirectories of a temporary directory; reopening a KeyChain on
 * the same path reloads what earlier instances wrote, which is how persistence is checked. It also
 * drives KeyManagerExample and IdentityDumpExample, whose shared static state (the INSTANCE
 * singleton and the static path fields) must be set before their methods run.
 */
package security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import examples.IdentityDumpExample;
import examples.KeyManagerExample;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import milerex.identity.Identity;
import milerex.identity.persist.Persist;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IdentityStoreTest {
    @TempDir
    Path dir;

    /**
     * Every KeyChain in these tests is opened through this helper, so two calls with the same name
     * reach the same store, always with a trailing slash.
     */
    private String path(String name) {
        return dir.resolve(name).toString() + "/";
    }

    @Test
    void identitiesAndTheDefaultSurviveReopening() throws Exception {
        KeyChain keyChain = new KeyChain(path("store"));
        // A new store starts with /localhost/operator as its current identity.
        assertEquals("/localhost/operator", keyChain.getCurrentIdentity().getName());
        IdentityManager manager = keyChain.getIdentifyManager();
        manager.createIdentityByName("/one", "", true);
        keyChain.setDefaultIdentity(manager.createIdentityByName("/two", "", true));

        KeyChain reopened = new KeyChain(path("store"));
        assertEquals("/two", reopened.getCurrentIdentity().getName());
        // Making a nonexistent identity the default throws, and the stored default stays /two, as
        // the next reopen shows.
        assertThrows(Exception.class, () -> Persist.setDefaultIdentityByNameInStorage("/nobody"));
        assertEquals("/two", new KeyChain(path("store")).getCurrentIdentity().getName());
        // Three identities: the initial /localhost/operator plus /one and /two.
        assertEquals(3, reopened.getIdentifyManager().getIdentifies().size());
        assertEquals(new String(manager.getIdentityByName("/one").getPubkey().getBytes()),
                new String(reopened.getIdentityByName("/one").getPubkey().getBytes()));

        // KeyManagerExample.INSTANCE is pointed at this store before deleteIdentity and
        // isInKeyChain are called.
        KeyManagerExample.INSTANCE.initKeyChain("/two", path("store"));
        assertTrue(KeyManagerExample.INSTANCE.deleteIdentity("/one"));
        assertTrue(KeyManagerExample.INSTANCE.isInKeyChain("/two", path("store")));
        assertFalse(KeyManagerExample.INSTANCE.isInKeyChain("/one", path("store")));
        // The deletion reaches the disk, since a newly opened KeyChain no longer finds /one.
        assertNull(new KeyChain(path("store")).getIdentityByName("/one"));
    }

    @Test
    void safeBagMovesAnIdentityToAnotherStore() throws Exception {
        KeyChain source = new KeyChain(path("source"));
        Identity dave = source.getIdentifyManager().createIdentityByName("/dave", "", true);
        byte[] message = "signed before export".getBytes(StandardCharsets.UTF_8);
        byte[] signature = dave.sign(message);
        // The bag is exported under a password that the importer must repeat; the wrong password
        // makes importSafeBag throw.
        SafeBag bag = source.exportSafeBag(dave, "bag-password");

        KeyChain target = new KeyChain(path("target"));
        assertThrows(Exception.class, () -> target.importSafeBag(bag, "wrong-password", true));
        target.importSafeBag(bag, "bag-password", false);
        Identity imported = target.getIdentityByName("/dave");
        // A signature made before export verifies with the imported identity, and the private key
        // bytes match the original's.
        assertTrue(imported.verify(message, signature));
        assertArrayEquals(dave.getPrikey().getBytes(), imported.getPrikey().getBytes());
        // Importing the same bag into the same store a second time throws KeyChainException.
        assertThrows(KeyChainException.class, () -> target.importSafeBag(bag, "bag-password", false));
    }

    @Test
    void identityDumpExampleImportsAnExportFile() throws Exception {
        KeyChain source = new KeyChain(path("exporter"));
        source.getIdentifyManager().createIdentityByName("/UserName1", "", true);
        // IdentityDumpExample reads its store path and export file path from static fields, so
        // both are set before importIdentity runs.
        IdentityDumpExample.identityPath = path("importer");
        IdentityDumpExample.identityFilePath = dir.resolve("UserName1.export").toString();
        // The export file holds the raw SafeBag value, exported with an empty password.
        Files.write(dir.resolve("UserName1.export"), source.exportSafeBag(source.getIdentityByName("/UserName1"), "").getValue());

        // importIdentity is private, so it is reached through reflection.
        Method importIdentity = IdentityDumpExample.class.getDeclaredMethod("importIdentity");
        importIdentity.setAccessible(true);
        KeyManagerExample.INSTANCE.initKeyChain("/default", path("importer"));
        importIdentity.invoke(new IdentityDumpExample());
        assertEquals(new String(source.getIdentityByName("/UserName1").getPubkey().getBytes()),
                new String(new KeyChain(path("importer")).getIdentityByName("/UserName1").getPubkey().getBytes()));
    }
}
