/*
 * Checks how a WelmeTor face's transport splits a byte stream into LpPackets, using a plain server
 * socket (TCP, or Unix through jnr-unixsocket) as the peer instead of a forwarder. Packets are
 * encoded with Transport.encodeLpPacket2ByteArray and written raw. The face must return each
 * packet whole, whether two arrive in one write or one arrives split over two writes. Other tests
 * check that bytes which do not begin an LpPacket make receive throw, and that a peer closing the
 * stream makes receiveData return null.
 */
package welmetor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;

import jnr.unixsocket.UnixServerSocketChannel;
import jnr.unixsocket.UnixSocketAddress;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import packet.LpPacket;

class StreamFramingTest {
    @TempDir
    Path dir;

    /**
     * The payload is 100 + seed bytes, each equal to seed, so every packet differs in length and
     * content; seed 1 gives 101 bytes of value 1.
     */
    private static byte[] value(int seed) {
        byte[] value = new byte[100 + seed];
        Arrays.fill(value, (byte) seed);
        return value;
    }

    /**
     * A single-fragment LpPacket (fragment count 1, sequence 0) whose id is the seed.
     */
    private static byte[] encoded(int seed) throws WelmeTorException {
        LpPacket lpPacket = new LpPacket();
        lpPacket.setId(seed);
        lpPacket.setFragmentNum(1);
        lpPacket.setFragmentSeq(0);
        lpPacket.setValue(value(seed));
        return new Transport().encodeLpPacket2ByteArray(lpPacket);
    }

    /** Two packets in one write, then one packet in two writes. */
    private static void checkFraming(WelmeTor face, SocketChannel peer) throws Exception {
        face.transport.setReadTimeout(3000);
        byte[] first = encoded(1);
        byte[] second = encoded(2);
        // Both encodings go out in one buffer and one write, so the face must find the boundary
        // between them.
        ByteBuffer both = ByteBuffer.allocate(first.length + second.length).put(first).put(second);
        peer.write(both.flip());
        assertArrayEquals(value(1), face.transport.receive().getValue());
        assertArrayEquals(value(2), face.transport.receive().getValue());

        byte[] third = encoded(3);
        // The third packet is sent as its first 20 bytes, then the rest after a 100 ms pause that
        // makes it likely the first part arrives on its own; receive must join the two parts into
        // one packet.
        peer.write(ByteBuffer.wrap(third, 0, 20));
        Thread.sleep(100);
        peer.write(ByteBuffer.wrap(third, 20, third.length - 20));
        assertArrayEquals(value(3), face.transport.receive().getValue());
        face.shutDown();
    }

    @Test
    void tcpStreamFraming() throws Exception {
        // Binding port 0 picks a free port; the face connects before accept is called, and the
        // accepted channel serves as the peer.
        try (ServerSocketChannel server = ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", 0))) {
            WelmeTor face = new WelmeTor();
            face.initWithTcp("127.0.0.1", server.socket().getLocalPort());
            checkFraming(face, server.accept());
        }
    }

    @Test
    void bytesThatStartNoLpPacketAreRefusedAndAClosedStreamEndsReceiving() throws Exception {
        try (ServerSocketChannel server = ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", 0))) {
            WelmeTor face = new WelmeTor();
            face.initWithTcp("127.0.0.1", server.socket().getLocalPort());
            // Three bytes that do not start an LpPacket must make receive throw within three
            // seconds rather than block.
            server.accept().write(ByteBuffer.wrap(new byte[] {5, 1, 0}));
            assertTimeoutPreemptively(Duration.ofSeconds(3),
                    () -> assertThrows(WelmeTorException.class, () -> face.transport.receive()));
            face.shutDown();

            WelmeTor closed = new WelmeTor();
            closed.initWithTcp("127.0.0.1", server.socket().getLocalPort());
            // Closing the accepted side ends the stream, after which receiveData returns null.
            server.accept().close();
            assertNull(closed.receiveData(3000));
            closed.shutDown();
        }
    }

    @Test
    void unixStreamFraming() throws Exception {
        File socket = dir.resolve("framing.sock").toFile();
        // The Unix server is not in a try-with-resources block, so it is closed explicitly after
        // the check; the face is shut down inside checkFraming.
        UnixServerSocketChannel server = UnixServerSocketChannel.open();
        server.socket().bind(new UnixSocketAddress(socket));
        WelmeTor face = new WelmeTor();
        face.initWithUnixSocket(socket.getPath());
        checkFraming(face, server.accept());
        server.close();
    }
}
