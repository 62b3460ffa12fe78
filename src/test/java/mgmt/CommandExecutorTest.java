/*
 * Drives CommandExecutor against a ForwarderStandIn reached over TCP, checking that FIB and face
 * management commands come back with the expected ControlResponse codes and listings. Before each
 * test, a new forwarder is bound to port 0 with a Unix socket file in the temporary directory, and
 * a WelmeTor face is connected to it. After each test, the face is shut down and then the
 * forwarder is closed. Every command goes through the run helper, which builds a new executor and
 * calls init before start; rejected commands are expected as code 400 carrying a message.
 */
package mgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import component.Identifier;
import component.NackHeader;

import forwarder.ForwarderStandIn;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import mgmt.FibCommands.FibAddCommand;
import mgmt.FibCommands.FibDeleteCommand;
import mgmt.FibCommands.FibListCommand;
import mgmt.WelmeTorCommands.WelmeTorAddCommand;
import mgmt.WelmeTorCommands.WelmeTorDelCommand;
import mgmt.WelmeTorCommands.WelmeTorListCommand;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import packet.Interest;
import packet.MINPacket;
import packet.Nack;
import packet.PacketTypeHelper;

import security.KeyChain;

import welmetor.WelmeTor;

class CommandExecutorTest {
    /**
     * Prefix under which every management command is addressed; the last test uses a different
     * prefix to show that a name the forwarder cannot route fails.
     */
    static final String TOP = "/min-mir/mgmt/localhost";
    @TempDir
    Path dir;
    ForwarderStandIn forwarder;
    WelmeTor face;

    @BeforeEach
    void connect() throws Exception {
        // Port 0 lets the forwarder choose a free port, which the face then reads back through
        // port().
        forwarder = new ForwarderStandIn(0, dir.resolve("mir.sock").toString());
        face = new WelmeTor();
        face.initWithTcp("127.0.0.1", forwarder.port());
    }

    @AfterEach
    void disconnect() throws Exception {
        face.shutDown();
        forwarder.close();
    }

    /**
     * One new executor per command, because init binds it to a single command and face; start
     * returns the forwarder's answer, and rejections come back as code 400 rather than as an
     * exception, as the failure test relies on.
     */
    private ControlResponse run(IControlCommand command) throws MgmtException {
        CommandExecutor executor = new CommandExecutor();
        executor.init(command, face);
        return executor.start();
    }

    /**
     * Parameters name a prefix, a face id and a fixed cost of 7; face id 1 is accepted by the
     * forwarder in these tests, while id 99 is rejected in the failure test.
     */
    private static ControlParameters prefixOnFace(String prefix, long faceId) throws Exception {
        ControlParameters parameters = new ControlParameters();
        parameters.controlParameterPrefix.setPrefix(new Identifier(prefix));
        parameters.controlParameterWelmeTorId.setWelmeTorId(faceId);
        parameters.controlParameterCost.setCost(7L);
        return parameters;
    }

    /**
     * Listings must succeed with code 200 and a bytes-type response, whose body is decoded as
     * UTF-8 text so callers can search it with contains.
     */
    private String list(IControlCommand command) throws MgmtException {
        ControlResponse response = run(command);
        assertEquals(200, response.code);
        assertEquals(ControlResponse.ControlResponseTypeBytes, response.type);
        return new String(response.getBytes(), StandardCharsets.UTF_8);
    }

    @Test
    void fibAddListDelete() throws Exception {
        ControlResponse added = run(FibAddCommand.createFibAddCommand(TOP, prefixOnFace("/video", 1)));
        assertEquals(200, added.code);
        String prefixUri = new Identifier("/video").toUri();
        // The listing is searched for Identifier.toUri of the prefix rather than the raw string,
        // so the check follows the URI form the listing prints.
        assertTrue(list(FibListCommand.createFibListCommand(TOP)).contains(prefixUri));

        assertEquals(200, run(FibDeleteCommand.createFibDeleteCommand(TOP, prefixOnFace("/video", 1))).code);
        assertFalse(list(FibListCommand.createFibListCommand(TOP)).contains(prefixUri));
    }

    @Test
    void faceAddListDelete() throws Exception {
        ControlParameters parameters = new ControlParameters();
        parameters.controlParameterUri.setUri("tcp://127.0.0.1:7000");
        ControlResponse added = run(WelmeTorAddCommand.createWelmeTorAddCommand(TOP, parameters));
        assertEquals(200, added.code);
        // The add response's msg carries the new face id as decimal text, which the delete command
        // below needs.
        long id = Long.parseLong(added.msg);
        assertTrue(list(WelmeTorListCommand.createWelmeTorListCommand(TOP)).contains("tcp://127.0.0.1:7000"));

        assertEquals(200, run(WelmeTorDelCommand.createWelmeTorDelCommand(TOP, id)).code);
        assertFalse(list(WelmeTorListCommand.createWelmeTorListCommand(TOP)).contains("tcp://127.0.0.1:7000"));
    }

    @Test
    void failuresComeBackAsCode400WithTheirMessage() throws Exception {
        // Deleting a FIB entry that was never added fails, and the failure text contains "no fib
        // entry".
        ControlResponse unknownEntry = run(FibDeleteCommand.createFibDeleteCommand(TOP, prefixOnFace("/nothing", 1)));
        assertEquals(400, unknownEntry.code);
        assertTrue(unknownEntry.msg.contains("no fib entry"));

        // Face 99 was never created, so both a route to it and its deletion are refused with 400.
        assertEquals(400, run(FibAddCommand.createFibAddCommand(TOP, prefixOnFace("/video", 99))).code);
        assertEquals(400, run(WelmeTorDelCommand.createWelmeTorDelCommand(TOP, 99)).code);
    }

    @Test
    void signedCommandInterestWorks() throws Exception {
        CommandExecutor executor = new CommandExecutor();
        executor.init(FibAddCommand.createFibAddCommand(TOP, prefixOnFace("/signed", 1)), face);
        // Giving the executor a KeyChain makes it sign the command interest; the store sits inside
        // the temporary directory and its path ends with a slash, as in the other tests.
        executor.setKeyChain(new KeyChain(dir.resolve("store").toString() + "/"));
        assertEquals(200, executor.start().code);
    }

    @Test
    void autoShutdownClosesTheFaceAfterAReplyOrALostConnection() throws Exception {
        CommandExecutor executor = new CommandExecutor();
        executor.init(FibListCommand.createFibListCommand(TOP), face);
        // With auto shutdown on, the face is closed once start returns, which face.state being
        // false confirms.
        executor.setAutoShutdown(true);
        assertEquals(200, executor.start().code);
        assertFalse(face.state);

        // the second face asks the forwarder to drop it, so its connection ends with no reply
        WelmeTor dropped = new WelmeTor();
        dropped.initWithTcp("127.0.0.1", forwarder.port());
        executor = new CommandExecutor();
        executor.init(WelmeTorDelCommand.createWelmeTorDelCommand(TOP, 2), dropped);
        executor.setAutoShutdown(true);
        // A connection that ends with no reply is reported as code 400 with the message "Request
        // timeout!", and auto shutdown still closes the face.
        ControlResponse response = executor.start();
        assertEquals(400, response.code);
        assertEquals("Request timeout!", response.msg);
        assertFalse(dropped.state);
    }

    @Test
    void interestWithNoRouteComesBackAsNack() throws Exception {
        Interest interest = new Interest();
        interest.setNameByString("/nobody/here");
        // An interest for a name that has no FIB entry is answered by the forwarder with a Nack,
        // not with the interest itself.
        face.sendInterest(interest);
        MINPacket packet = face.receivePacket(3000);
        assertTrue(PacketTypeHelper.isNack(packet));
        assertFalse(PacketTypeHelper.isInterest(packet));
        // The Nack is rebuilt from the received MINPacket so that its reason can be read.
        assertEquals(NackHeader.NackReasonNoRoute, new Nack().createNackByMINPacket(packet).getNackReason());

        // A command under a prefix the forwarder cannot route fails in the same way; the 400
        // message ends with the Nack reason text NoRoute.
        ControlResponse response = run(FibAddCommand.createFibAddCommand("/nowhere", prefixOnFace("/x", 1)));
        assertEquals(400, response.code);
        assertTrue(response.msg.endsWith("NoRoute"));
    }
}
