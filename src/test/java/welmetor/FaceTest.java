/*
 * Runs WelmeTor faces over TCP, UDP and Unix socket transports against a ForwarderStandIn that
 * listens on a free port and on a socket file in a temporary directory. A producer face registers
 * a prefix and a consumer sends interests under it; the forwarder passes each interest to the
 * producer, and the producer's Data goes back to the consumer. The tests also check CPacket
 * delivery to a registered destination and that a blocking receive ends at its timeout. Each test
 * shuts down its own faces, and the forwarder is closed after every test.
 */
package welmetor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import component.Identifier;

import forwarder.ForwarderStandIn;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import mgmt.RegisterPrefixHelper;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import packet.CPacket;
import packet.Data;
import packet.Interest;

class FaceTest {
    @TempDir
    Path dir;
    ForwarderStandIn forwarder;
    String socketPath;

    @BeforeEach
    void startForwarder() throws Exception {
        socketPath = dir.resolve("mir.sock").toString();
        forwarder = new ForwarderStandIn(0, socketPath);
    }

    @AfterEach
    void stopForwarder() throws Exception {
        forwarder.close();
    }

    /**
     * Chooses the transport by kind; any string other than "tcp" or "udp" opens the Unix socket at
     * socketPath.
     */
    private WelmeTor open(String kind) throws Exception {
        WelmeTor face = new WelmeTor();
        switch (kind) {
            case "tcp" -> face.initWithTcp("127.0.0.1", forwarder.port());
            case "udp" -> face.initWithUdp("127.0.0.1", forwarder.port());
            default -> face.initWithUnixSocket(socketPath);
        }
        return face;
    }

    /**
     * One round trip: the consumer's interest must reach the producer under the same name,
     * compared by URI, and the consumer must get back Data with that name and the payload "content
     * of " followed by the name.
     */
    private void exchange(WelmeTor producer, WelmeTor consumer, String name) throws Exception {
        Interest interest = new Interest();
        interest.setNameByString(name);
        assertTrue(consumer.sendInterest(interest));

        Interest received = producer.receiveInterest(3000);
        assertEquals(new Identifier(name).toUri(), received.getName().toUri());
        Data data = new Data();
        data.setName(received.getName());
        data.payload.setValue(("content of " + name).getBytes(StandardCharsets.UTF_8));
        assertTrue(producer.sendData(data));

        Data answer = consumer.receiveData(3000);
        assertEquals(new Identifier(name).toUri(), answer.getName().toUri());
        assertArrayEquals(("content of " + name).getBytes(StandardCharsets.UTF_8), answer.payload.getValue());
    }

    private void interestAndData(String kind, int rounds) throws Exception {
        WelmeTor producer = open(kind);
        WelmeTor consumer = open(kind);
        // The producer registers its prefix, waiting up to 3000, before any interest is sent; an
        // interest with no route would come back as a Nack.
        assertTrue(producer.registerIdentifier(new Identifier("/" + kind), 3000, new RegisterPrefixHelper()));
        for (int i = 0; i < rounds; i++) {
            exchange(producer, consumer, "/" + kind + "/item" + i);
        }
        producer.shutDown();
        consumer.shutDown();
    }

    @Test
    void interestAndDataOverTcp() throws Exception {
        interestAndData("tcp", 1);
    }

    @Test
    void interestAndDataOverUdpTwice() throws Exception {
        // Two rounds over UDP check that a face keeps working after its first exchange.
        interestAndData("udp", 2);
    }

    @Test
    void interestAndDataOverUnixSocket() throws Exception {
        interestAndData("unix", 1);
    }

    @Test
    @Timeout(value = 5, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void timedReceiveOverUnixSocketEndsAtItsTimeout() throws Exception {
        WelmeTor face = open("unix");
        long start = System.nanoTime();
        // With no traffic, receiveData(800) throws WelmeTorException, and at least 700 ms (700 000
        // 000 ns) must have passed, showing that it waited for the timeout rather than failing at
        // once.
        assertThrows(WelmeTorException.class, () -> face.receiveData(800));
        assertTrue(System.nanoTime() - start >= 700_000_000L);
        face.shutDown();
    }

    @Test
    void cPacketReachesTheFaceOfItsDestination() throws Exception {
        WelmeTor receiver = open("tcp");
        // Receiver and sender use different transports, so the CPacket crosses the forwarder from
        // a Unix socket face to a TCP face.
        WelmeTor sender = open("unix");
        assertTrue(receiver.registerIdentifier(new Identifier("/bob"), 3000, new RegisterPrefixHelper()));

        CPacket cPacket = new CPacket();
        cPacket.setSrcIdentifier(new Identifier("/alice"));
        // The destination /bob/inbox lies under the /bob prefix the receiver registered.
        cPacket.setDstIdentifier(new Identifier("/bob/inbox"));
        cPacket.payload.setValue("hi bob".getBytes(StandardCharsets.UTF_8));
        assertTrue(sender.sendCPacket(cPacket));

        CPacket received = receiver.receiveCPacket(3000);
        assertEquals(new Identifier("/bob/inbox").toUri(), received.getDstIdentifier().toUri());
        assertEquals(new Identifier("/alice").toUri(), received.getSrcIdentifier().toUri());
        assertArrayEquals("hi bob".getBytes(StandardCharsets.UTF_8), received.payload.getValue());
        receiver.shutDown();
        sender.shutDown();
    }
}
