package VelviRix.TCPNet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class SSLTest {
    private static ArrayList dePacket(int isEncrypted, String secretKey) throws Exception {
        SSL_Message message = new SSL_Message();
        message.IsEncrypted = isEncrypted;
        message.Data = "payload".getBytes(StandardCharsets.UTF_8);
        return SSL.sslDePacket(message.toJson().getBytes(StandardCharsets.UTF_8), 1, secretKey);
    }

    @Test
    void unencryptedMessageOrEmptySecretKeyIsABadRequest() throws Exception {
        ArrayList plain = dePacket(SSL.not_encrypted, "0123456789abcdef");
        assertEquals(SSL.bad_request, plain.get(2));
        assertNull(plain.get(3));

        ArrayList noKey = dePacket(SSL.encrypted, "");
        assertEquals(SSL.bad_request, noKey.get(2));
        assertNull(noKey.get(3));
    }
}
