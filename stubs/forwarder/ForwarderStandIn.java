/*
 * Stand-in for the network's forwarder (MIR), which these machines lack. It is not the forwarder:
 * it is a small working replacement, written from this library's own callers, that the tests and
 * the examples talk to. It listens on 127.0.0.1 over TCP and UDP (one port) and on a Unix socket,
 * reads and writes the wire format with the library's own encoding and packet classes, keeps a FIB
 * and a PIT, forwards Interests, Data, Nacks and CPackets, and answers the fib-mgmt and face-mgmt
 * commands under /min-mir/mgmt/localhost (or localhop).
 *
 * Start: mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=forwarder.ForwarderStandIn
 * Settings: -Dforwarder.port=6363 -Dforwarder.unix=/tmp/mir-standin.sock
 */
package forwarder;

import static mgmt.ControlResponse.ControlResponseCodeCommonError;
import static mgmt.ControlResponse.ControlResponseCodeContinue;
import static mgmt.ControlResponse.ControlResponseCodeSuccess;
import static mgmt.ControlResponse.ControlResponseTypeMeta;
import static mgmt.ControlResponse.ControlResponseTypeString;

import com.fasterxml.jackson.databind.ObjectMapper;

import component.Identifier;
import component.IdentifierComponentContainer;
import component.NackHeader;

import encoding.Block;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import jnr.unixsocket.UnixServerSocketChannel;
import jnr.unixsocket.UnixSocketAddress;
import jnr.unixsocket.UnixSocketChannel;

import mgmt.CommandBase;
import mgmt.ControlParameters;

import packet.CPacket;
import packet.Data;
import packet.Interest;
import packet.LpPacket;
import packet.MINPacket;
import packet.Nack;
import packet.PacketTypeHelper;

import standin.Daemon;

import welmetor.ITransport;
import welmetor.LinkService;
import welmetor.TcpTransport;
import welmetor.Transport;
import welmetor.UnixStreamTransport;
import welmetor.WelmeTorException;

public class ForwarderStandIn implements Closeable {
    private static final int SLICE_SIZE = 4096;
    private static final ObjectMapper JSON = new ObjectMapper();

    /** A face: a connection (or, after face-mgmt add, only a recorded uri) with an id. */
    private static class Face {
        final long id;
        final String uri;
        final LinkService link;

        Face(long id, String uri, ITransport transport) throws WelmeTorException {
            this.id = id;
            this.uri = uri;
            if (transport == null) {
                this.link = null;
                return;
            }
            link = new LinkService();
            link.init(9000);
            link.transport = transport;
            ((Transport) transport).linkService = link;
        }
    }

    /** The sending half of a UDP peer: datagrams go out on the shared socket to that peer. */
    private static class UdpPeerTransport extends Transport implements ITransport {
        private final DatagramChannel channel;
        private final SocketAddress peer;

        UdpPeerTransport(DatagramChannel channel, SocketAddress peer) {
            this.channel = channel;
            this.peer = peer;
            this.remoteUri = "udp://" + peer;
        }

        @Override
        public boolean send(LpPacket lpPacket) throws WelmeTorException {
            try {
                return channel.send(ByteBuffer.wrap(encodeLpPacket2ByteArray(lpPacket)), peer) > 0;
            } catch (IOException e) {
                throw new WelmeTorException("UdpPeerTransport.send: " + e.getMessage());
            }
        }

        @Override
        public LpPacket receive() {
            return null;
        }

        @Override
        public boolean setReadTimeout(long milliseconds) {
            return true;
        }

        @Override
        public void close() {
        }
    }

    private final ServerSocketChannel tcp;
    private final DatagramChannel udp;
    private final UnixServerSocketChannel unix;
    private final File unixFile;
    private final Map<Long, Face> faces = new HashMap<>();
    private final Map<SocketAddress, Face> udpFaces = new HashMap<>();
    /** prefix uri → (face id → cost) */
    private final Map<String, Map<Long, Long>> fib = new TreeMap<>();
    /** Interest name uri → faces that asked */
    private final Map<String, Set<Face>> pit = new HashMap<>();
    /** version → slices of a list reply */
    private final Map<Long, List<byte[]>> slices = new HashMap<>();
    private long lastFaceId = 0;
    private long lastVersion = System.currentTimeMillis();
    private volatile boolean running = true;

    /** Port 0 takes an ephemeral port, shared by TCP and UDP. */
    public ForwarderStandIn(int port, String unixPath) throws IOException {
        tcp = ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", port));
        udp = DatagramChannel.open().bind(new InetSocketAddress("127.0.0.1", port()));
        unixFile = new File(unixPath);
        unixFile.delete();
        unix = UnixServerSocketChannel.open();
        unix.socket().bind(new UnixSocketAddress(unixFile));
        Daemon.start(this::acceptTcp, () -> running);
        Daemon.start(this::acceptUnix, () -> running);
        Daemon.start(this::receiveUdp, () -> running);
    }

    public int port() {
        return tcp.socket().getLocalPort();
    }

    public static void main(String[] args) throws Exception {
        String unixPath = System.getProperty("forwarder.unix", "/tmp/mir-standin.sock");
        ForwarderStandIn forwarder = new ForwarderStandIn(Integer.getInteger("forwarder.port", 6363), unixPath);
        System.out.println("forwarder stand-in on 127.0.0.1:" + forwarder.port() + " (tcp, udp) and unix://" + unixPath);
        Thread.currentThread().join();
    }

    @Override
    public void close() throws IOException {
        running = false;
        tcp.close();
        udp.close();
        unix.close();
        unixFile.delete();
        synchronized (this) {
            for (Face face : faces.values()) {
                end(face);
            }
        }
    }

    /**
     * Ends a connected face from any thread. A jnr Unix channel is closed only by the thread that
     * reads it (serve, on its way out): closed from another thread, its descriptor is freed under
     * the blocked reader, which then reads the next socket given that number. So its input is shut
     * here, and its reader sees the end of its stream.
     */
    private static void end(Face face) throws IOException {
        if (face.link == null) {
            return;
        }
        if (face.link.transport instanceof UnixStreamTransport unixTransport) {
            unixTransport.channel.shutdownInput();
        } else {
            face.link.transport.close();
        }
    }

    private void acceptTcp() throws Exception {
        while (running) {
            SocketChannel channel = tcp.accept();
            TcpTransport transport = new TcpTransport();
            transport.init(channel);
            serve(newFace(transport.getRemoteUri(), transport));
        }
    }

    private void acceptUnix() throws Exception {
        while (running) {
            UnixSocketChannel channel = unix.accept();
            UnixStreamTransport transport = new UnixStreamTransport();
            transport.init(channel);
            serve(newFace("unix://" + unixFile.getPath(), transport));
        }
    }

    private void receiveUdp() throws Exception {
        ByteBuffer buf = ByteBuffer.allocate(65536);
        while (running) {
            buf.clear();
            SocketAddress peer = udp.receive(buf);
            Face face;
            synchronized (this) {
                face = udpFaces.get(peer);
                if (face == null) {
                    face = newFace("udp://" + peer, new UdpPeerTransport(udp, peer));
                    udpFaces.put(peer, face);
                }
            }
            LpPacket lpPacket = ((Transport) face.link.transport)
                    .parseByteArray2LpPacket(Arrays.copyOf(buf.array(), buf.position()));
            if (lpPacket != null) {
                handle(face, lpPacket);
            }
        }
    }

    private synchronized Face newFace(String uri, ITransport transport) throws WelmeTorException {
        Face face = new Face(++lastFaceId, uri, transport);
        faces.put(face.id, face);
        return face;
    }

    /** Reads the face's packets until its stream ends, then drops the face and closes its channel. */
    private void serve(Face face) {
        Daemon.start(() -> {
            try {
                LpPacket lpPacket;
                while (running && (lpPacket = face.link.transport.receive()) != null) {
                    handle(face, lpPacket);
                }
            } finally {
                removeFace(face.id);
                face.link.transport.close();
            }
        }, () -> running);
    }

    private synchronized Face removeFace(long id) throws IOException {
        Face face = faces.remove(id);
        if (face != null) {
            fib.values().forEach(nextHops -> nextHops.remove(id));
            fib.values().removeIf(Map::isEmpty);
            pit.values().forEach(askers -> askers.remove(face));
            end(face);
        }
        return face;
    }

    private synchronized void handle(Face face, LpPacket lpPacket) throws Exception {
        MINPacket minPacket = new MINPacket();
        if (!minPacket.wireDecode(new Block(lpPacket.getValue(), true))) {
            return;
        }
        if (PacketTypeHelper.isInterest(minPacket)) {
            Interest interest = new Interest().createInterestByMINPacket(minPacket);
            int start = managementStart(interest.getName());
            if (start >= 0) {
                management(face, interest, start);
                return;
            }
            Face nextHop = route(interest.getName(), face);
            if (nextHop == null) {
                face.link.sendInterest(new Nack(interest, NackHeader.NackReasonNoRoute).interest);
                return;
            }
            pit.computeIfAbsent(interest.getName().toUri(), k -> new LinkedHashSet<>()).add(face);
            nextHop.link.sendMINPacket(minPacket);
        } else if (PacketTypeHelper.isData(minPacket) || PacketTypeHelper.isNack(minPacket)) {
            Set<Face> askers = pit.remove(minPacket.identifierField.getIdentifier(0).getIdentifier().toUri());
            if (askers != null) {
                for (Face asker : askers) {
                    asker.link.sendMINPacket(minPacket);
                }
            }
        } else if (PacketTypeHelper.isCPacket(minPacket)) {
            Face nextHop = route(new CPacket().createCPacketByMINPacket(minPacket).getDstIdentifier(), face);
            if (nextHop != null) {
                nextHop.link.sendMINPacket(minPacket);
            }
        }
    }

    /** The connected face, other than the incoming one, of lowest cost under the longest FIB prefix. */
    private Face route(Identifier name, Face incoming) throws Exception {
        for (int i = name.size(); i > 0; i--) {
            Map<Long, Long> nextHops = fib.get(name.getPrefix(i).toUri());
            if (nextHops == null) {
                continue;
            }
            Face best = null;
            long bestCost = Long.MAX_VALUE;
            for (Map.Entry<Long, Long> hop : nextHops.entrySet()) {
                Face face = faces.get(hop.getKey());
                if (face != null && face != incoming && face.link != null && hop.getValue() < bestCost) {
                    best = face;
                    bestCost = hop.getValue();
                }
            }
            if (best != null) {
                return best;
            }
        }
        return null;
    }

    /** Index of "min-mir" in a management name, or -1 for any other name. */
    private static int managementStart(Identifier name) throws Exception {
        IdentifierComponentContainer c = name.getComponents();
        int start = skipRoot(c);
        boolean management = c.length() >= start + 5 && "min-mir".equals(c.getElement(start).getString())
                && "mgmt".equals(c.getElement(start + 1).getString())
                && ("localhost".equals(c.getElement(start + 2).getString()) || "localhop".equals(c.getElement(start + 2).getString()));
        return management ? start : -1;
    }

    /** 1 when the name starts with the root "/" component that names built from a string carry, else 0. */
    private static int skipRoot(IdentifierComponentContainer c) throws Exception {
        return c.length() > 0 && "/".equals(c.getElement(0).getString()) ? 1 : 0;
    }

    /** Names under /min-mir belong to the forwarder itself: no face may take them. */
    private static boolean isReserved(Identifier prefix) throws Exception {
        IdentifierComponentContainer c = prefix.getComponents();
        int start = skipRoot(c);
        return c.length() > start && "min-mir".equals(c.getElement(start).getString());
    }

    private void management(Face face, Interest interest, int start) throws Exception {
        IdentifierComponentContainer c = interest.getName().getComponents();
        int n = c.length();
        if (c.getElement(n - 1).isFragmentNumber() && c.getElement(n - 2).isVersionNumber()) {
            // a slice of an earlier list reply; an unknown slice gets no answer
            List<byte[]> reply = slices.get(c.getElement(n - 2).getVersionNumber());
            int fragment = (int) c.getElement(n - 1).getFragmentNumber();
            if (reply != null && fragment < reply.size()) {
                answer(face, interest, reply.get(fragment));
            }
            return;
        }
        ControlParameters parameters = n > start + 5 ? CommandBase.parseControlParameters(interest) : null;
        String command = c.getElement(start + 3).getString() + "/" + c.getElement(start + 4).getString();
        answer(face, interest, command(face, command, parameters == null ? new ControlParameters() : parameters));
    }

    private byte[] command(Face face, String command, ControlParameters p) throws Exception {
        boolean hasPrefix = p.controlParameterPrefix.isInitial();
        boolean hasFaceId = p.controlParameterWelmeTorId.isInitial();
        String prefix = hasPrefix ? p.controlParameterPrefix.getPrefix().toUri() : null;
        long cost = p.controlParameterCost.isInitial() ? p.controlParameterCost.getCost() : 0;
        if (hasPrefix && isReserved(p.controlParameterPrefix.getPrefix())) {
            return response(ControlResponseCodeCommonError, "prefix " + prefix + " is reserved for management");
        }
        switch (command) {
            case "fib-mgmt/register":
                if (!hasPrefix) {
                    return response(ControlResponseCodeCommonError, "prefix is missing");
                }
                fib.computeIfAbsent(prefix, k -> new HashMap<>()).put(face.id, cost);
                return response(ControlResponseCodeSuccess, "ok");
            case "fib-mgmt/add":
                if (!hasPrefix || !hasFaceId) {
                    return response(ControlResponseCodeCommonError, "prefix or face id is missing");
                }
                if (!faces.containsKey(p.controlParameterWelmeTorId.getWelmeTorId())) {
                    return response(ControlResponseCodeCommonError, "unknown face " + p.controlParameterWelmeTorId.getWelmeTorId());
                }
                fib.computeIfAbsent(prefix, k -> new HashMap<>()).put(p.controlParameterWelmeTorId.getWelmeTorId(), cost);
                return response(ControlResponseCodeSuccess, "ok");
            case "fib-mgmt/del": {
                Map<Long, Long> nextHops = hasPrefix ? fib.get(prefix) : null;
                if (nextHops == null || (hasFaceId && !nextHops.containsKey(p.controlParameterWelmeTorId.getWelmeTorId()))) {
                    return response(ControlResponseCodeCommonError, "no fib entry for " + prefix);
                }
                if (hasFaceId) {
                    nextHops.remove(p.controlParameterWelmeTorId.getWelmeTorId());
                } else {
                    nextHops.clear();
                }
                fib.values().removeIf(Map::isEmpty);
                return response(ControlResponseCodeSuccess, "ok");
            }
            case "fib-mgmt/list": {
                List<Map<String, Object>> entries = new ArrayList<>();
                fib.forEach((entryPrefix, nextHops) -> entries.add(entry("Prefix", entryPrefix, "NextHops", nextHops)));
                return listResponse(entries);
            }
            case "face-mgmt/add": {
                if (!p.controlParameterUri.isInitial()) {
                    return response(ControlResponseCodeCommonError, "uri is missing");
                }
                Face added = newFace(p.controlParameterUri.getUri(), null);
                return response(ControlResponseCodeSuccess, String.valueOf(added.id));
            }
            case "face-mgmt/del":
                if (!hasFaceId || removeFace(p.controlParameterWelmeTorId.getWelmeTorId()) == null) {
                    return response(ControlResponseCodeCommonError, "unknown face");
                }
                return response(ControlResponseCodeSuccess, "ok");
            case "face-mgmt/list": {
                List<Map<String, Object>> entries = new ArrayList<>();
                faces.values().forEach(f -> entries.add(entry("WelmeTorId", f.id, "Uri", f.uri)));
                return listResponse(entries);
            }
            default:
                return response(ControlResponseCodeCommonError, "unknown command " + command);
        }
    }

    private static Map<String, Object> entry(String key1, Object value1, String key2, Object value2) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put(key1, value1);
        entry.put(key2, value2);
        return entry;
    }

    /** A ControlResponse in JSON, as mgmt.ControlResponse maps it. */
    private static byte[] json(String type, int code, String msg, Object data) throws IOException {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("Type", type);
        response.put("Code", code);
        response.put("Msg", msg);
        response.put("Data", data);
        return JSON.writeValueAsBytes(response);
    }

    private static byte[] response(int code, String msg) throws IOException {
        return json(ControlResponseTypeString, code, msg, msg);
    }

    /** Keeps the list as slices under a new version and answers with their meta (code 201). */
    private byte[] listResponse(List<Map<String, Object>> entries) throws IOException {
        byte[] content = JSON.writeValueAsBytes(entries);
        List<byte[]> parts = new ArrayList<>();
        for (int start = 0; start < content.length; start += SLICE_SIZE) {
            parts.add(Arrays.copyOfRange(content, start, Math.min(content.length, start + SLICE_SIZE)));
        }
        long version = ++lastVersion;
        slices.put(version, parts);
        return json(ControlResponseTypeMeta, ControlResponseCodeContinue, "", entry("Version", version, "SliceNum", parts.size()));
    }

    private static void answer(Face face, Interest interest, byte[] content) throws WelmeTorException {
        Data data = new Data();
        data.setName(interest.getName());
        data.payload.setValue(content);
        face.link.sendData(data);
    }
}
