/*
 * Checks HashAlgo digests (SM3, MD5, SHA-256, SHA-512) of the string "abc", and its HMACs (MD5,
 * SHA-256, SHA-512) over a fixed key and message, against fixed hex values. Each output is turned
 * into hex with the Bouncy Castle encoder before it is compared.
 */
package milerex.crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;

class HashAlgoTest {
    /**
     * Hex.toHexString emits lowercase digits, so the expected strings are written in lowercase.
     */
    private static String hex(byte[] bytes) {
        return Hex.toHexString(bytes);
    }

    @Test
    void digestsGiveThePublishedValues() {
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0", hex(HashAlgo.sm3("abc")));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", hex(HashAlgo.md5("abc")));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", hex(HashAlgo.sha256("abc")));
        assertEquals("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a"
                + "2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f", hex(HashAlgo.sha512("abc")));
    }

    @Test
    void hmacsGiveThePublishedValues() {
        // The HMAC methods take the key as bytes and the data as a String, so the key is encoded
        // to UTF-8 here.
        byte[] key = "Jefe".getBytes(StandardCharsets.UTF_8);
        String data = "what do ya want for nothing?";
        assertEquals("750c783e6ab0b503eaa86e310a5db738", hex(HashAlgo.hmacMD5(data, key)));
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843", hex(HashAlgo.hmacSHA256(data, key)));
        assertEquals("164b7a7bfcf819e2e395fbe73b56e0a387bd64222e831fd610270cd7ea250554"
                + "9758bf75c05a994a6d034f65f8f0e6fdcaeab1a34d4a6b4b636e070a38bce737", hex(HashAlgo.hmacSHA512(data, key)));
    }
}
