/*
 * Tests the SSL message helpers and TCPConn over a real loopback socket pair. One case checks how
 * SSL.sslDePacket reports a plain message and a message with no key. The other sends client writes
 * to the server and server frames back to the client, including a frame delivered in several
 * pieces.
 */
package VelviRix.TCPNet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import VelviRix.Encoding.BC_Encoder;
import VelviRix.Security.BC_KeyManager;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class SSLTest {
    private static final String SECRET_KEY = "0123456789abcdef";

    /**
     * Builds a message with the given encryption flag, turns it into JSON and unpacks it. The
     * tests read index 2 of the result as the status and index 3 as the payload.
     */
    private static ArrayList dePacket(int isEncrypted, String secretKey) throws Exception {
        SSL_Message message = new SSL_Message();
        message.IsEncrypted = isEncrypted;
        message.Data = "payload".getBytes(StandardCharsets.UTF_8);
        return SSL.sslDePacket(message.toJson().getBytes(StandardCharsets.UTF_8), 1, secretKey);
    }

    @Test
    void unencryptedMessageKeepsItsPayloadAndAnEmptySecretKeyIsABadRequest() throws Exception {
        ArrayList plain = dePacket(SSL.not_encrypted, SECRET_KEY);
        assertEquals(SSL.success, plain.get(2));
        assertArrayEquals("payload".getBytes(StandardCharsets.UTF_8), (byte[]) plain.get(3));

        // An encrypted flag with an empty key must give bad_request and no payload.
        ArrayList noKey = dePacket(SSL.encrypted, "");
        assertEquals(SSL.bad_request, noKey.get(2));
        assertNull(noKey.get(3));
    }

    @Test
    void serverReadsEncryptedMessagesAndFramesSplitAcrossWrites() throws Exception {
        // Port 0 lets the system pick a free port, and all three channels close when the block
        // ends.
        try (ServerSocketChannel server = ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", 0));
             SocketChannel clientChannel = SocketChannel.open(server.getLocalAddress());
             SocketChannel serverChannel = server.accept()) {
            BC_KeyManager key = new BC_KeyManager();
            key.GenKeyPair();
            TCPConn client = new TCPConn(clientChannel, key, null, SECRET_KEY, 1);
            TCPConn serverConn = new TCPConn(serverChannel, null, null, SECRET_KEY, 0);
            // The server side reads back each writeV1 whole and in order.
            for (String text : new String[] {"first", "second"}) {
                client.writeV1(text.getBytes(StandardCharsets.UTF_8));
                assertArrayEquals(text.getBytes(StandardCharsets.UTF_8), serverConn.read());
            }

            SSL_Message resp = new SSL_Message();
            resp.MType = SSL.resp;
            resp.Data = "ok".getBytes(StandardCharsets.UTF_8);
            byte[] frame = BC_Encoder.Encode(resp.toJson().getBytes(StandardCharsets.UTF_8));
            Thread writer = new Thread(() -> {
                try {
                    // The pieces cover bytes 0-1, 2-11 and 12 to the end, with 100 ms pauses
                    // between them, so readSSL must keep reading until the frame is complete.
                    for (int[] piece : new int[][] {{0, 2}, {2, 10}, {12, frame.length - 12}}) {
                        serverChannel.write(ByteBuffer.wrap(frame, piece[0], piece[1]));
                        Thread.sleep(100);
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            writer.start();
            assertArrayEquals("ok".getBytes(StandardCharsets.UTF_8), client.readSSL());
            writer.join();

            // A response frame without Data makes readSSL return null.
            resp.Data = null;
            serverChannel.write(ByteBuffer.wrap(BC_Encoder.Encode(resp.toJson().getBytes(StandardCharsets.UTF_8))));
            assertNull(client.readSSL());
        }
    }
}
