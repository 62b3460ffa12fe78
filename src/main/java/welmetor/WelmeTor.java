/*
 * Client endpoint that connects over TCP, UDP or a Unix stream socket, and sends and receives
 * packets through a LinkService. An init method must run first. Each one opens and connects a
 * channel, wraps it in a transport, and creates a LinkService with the 9000-byte MTU. It then
 * links the WelmeTor, the LinkService and the transport to each other. Send methods pass straight
 * to LinkService. Receive methods set the read timeout, decode one MINPacket and, in the typed
 * variants, skip packets of other types. shutDown closes the transport at most once, guarded by
 * state.
 */
package welmetor;

import component.Identifier;

import encoding.TLV;
import encoding.VlIntException;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SocketChannel;

import jnr.unixsocket.UnixSocketAddress;
import jnr.unixsocket.UnixSocketChannel;

import mgmt.MgmtException;

import packet.CPacket;
import packet.Data;
import packet.Interest;
import packet.MINPacket;
import packet.PacketException;

import security.KeyChain;

public class WelmeTor {
    /**
     * Every init method passes this MTU to LinkService.init; each fragment then carries at most
     * this size minus the measured header size and 10 bytes.
     */
    public final int DefaultMtuSize = 9000;

    // WelmeTorTypeConstVariable
    public static final int WelmeTorTypeTCP = 0;
    public static final int WelmeTorTypeUDP = 1;
    public static final int WelmeTorTypeEther = 2;
    public static final int WelmeTorTypeUnix = 3;
    public static final int WelmeTorTypeInner = 4;

    /**
     * Holds one of the WelmeTorType constants. The init methods assign WelmeTorTypeTCP,
     * WelmeTorTypeUDP and WelmeTorTypeUnix.
     */
    public int welmeTorType;

    /**
     * TCP, UDP, Ether, Unix
     */
    public ITransport transport;

    /**
     * Null until an init method succeeds; every send and receive method calls through it.
     */
    public LinkService linkService;

    public WelmeTorCounters welmeTorCounters = new WelmeTorCounters();

    public long expireTime;

    /**
     * Each init method resets this to null. registerIdentifier passes whatever is set at call
     * time, so setKeyChain has to come after init.
     */
    public KeyChain keyChain;

    /**
     * Set true by a successful init; shutDown checks it so the transport is closed only once.
     */
    public boolean state;

    /**
     * Opens a blocking TCP connection to ip:port; an IOException from opening or connecting
     * becomes WelmeTorException. A null port fails on unboxing, and that exception is not caught
     * here.
     */
    public boolean initWithTcp(
            String ip,
            Integer port
    ) throws WelmeTorException {
        try {
            SocketChannel channel = SocketChannel.open();
            channel.connect(new InetSocketAddress(ip, port));

            TcpTransport tcpTransport = new TcpTransport();
            tcpTransport.init(channel);

            linkService = new LinkService();
            // WelmeTorException from the head-size calculation is not caught below and reaches
            // the caller unwrapped.
            linkService.init(DefaultMtuSize);
            // Replaces the WelmeTor created by LinkService's own field initializer.
            linkService.welmeTor = this;
            // The transport and the link service hold references to each other.
            linkService.transport = tcpTransport;
            tcpTransport.linkService = linkService;

            this.transport = tcpTransport;
            this.welmeTorType = WelmeTorTypeTCP;

            // Clearing the key chain here means any chain set before this init is dropped.
            this.keyChain = null;
            this.state = true;

            return true;
        } catch (IOException e) {
            throw new WelmeTorException("WelmeTor.initWithTcp: " + e.getMessage());
        }
    }

    /**
     * Connecting the DatagramChannel fixes the peer, so the channel only exchanges datagrams with
     * ip:port; the transport is given the same address.
     */
    public boolean initWithUdp(
            String ip,
            Integer port
    ) throws WelmeTorException {
        try {
            DatagramChannel channel = DatagramChannel.open();
            channel.connect(new InetSocketAddress(ip, port));

            UdpTransport udpTransport = new UdpTransport();
            udpTransport.init(channel, new InetSocketAddress(ip, port));

            this.linkService = new LinkService();
            linkService.init(DefaultMtuSize);
            linkService.welmeTor = this;
            linkService.transport = udpTransport;
            udpTransport.linkService = linkService;

            this.transport = udpTransport;
            this.keyChain = null;
            this.welmeTorType = WelmeTorTypeUDP;

            this.state = true;

            return true;
        } catch (IOException e) {
            throw new WelmeTorException("WelmeTor.initWithUdp: " + e.getMessage());
        }
    }

    /**
     * Connects to a Unix domain stream socket at the given path through jnr-unixsocket. Any
     * IOException is reported under the prefix initWithUnix.
     */
    public boolean initWithUnixSocket(String unixSocketPath) throws WelmeTorException {
        try {
            File unixFile = new File(unixSocketPath);
            UnixSocketChannel channel = UnixSocketChannel.open();
            channel.connect(new UnixSocketAddress(unixFile));

            UnixStreamTransport unixTransport = new UnixStreamTransport();
            unixTransport.init(channel);

            this.linkService = new LinkService();
            linkService.init(DefaultMtuSize);
            linkService.welmeTor = this;
            linkService.transport = unixTransport;
            unixTransport.linkService = linkService;

            this.transport = unixTransport;
            this.keyChain = null;
            this.welmeTorType = WelmeTorTypeUnix;

            this.state = true;

            return true;
        } catch (IOException e) {
            throw new WelmeTorException("WelmeTor.initWithUnix: " + e.getMessage());
        }
    }

    public KeyChain getKeyChain() {
        return keyChain;
    }

    public void setKeyChain(KeyChain keyChain) {
        this.keyChain = keyChain;
    }

    /**
     * Registration is delegated to the helper. MgmtException is rethrown as WelmeTorException.
     */
    public boolean registerIdentifier(
            Identifier identifier,
            long timeout,
            IRegisterPrefixHelper helper) throws WelmeTorException {
        try {
            // Hands over this endpoint and the current key chain, which is null if setKeyChain has
            // not been called since init.
            return helper.registerPrefix(identifier, this, keyChain);
        } catch (MgmtException e) {
            throw new WelmeTorException("WelmeTor.registerIdentifier: " + e.getMessage());
        }
    }

    /**
     * Returns null without reading if the timeout cannot be set, at the end of the stream, and
     * for a payload that LinkService cannot decode. The receive methods below pass that null on.
     */
    public MINPacket receivePacket(long timeout) throws WelmeTorException {
        // The timeout is applied to each read; when the transport returns false, nothing is read.
        if (!transport.setReadTimeout(timeout)) {
            return null;
        }

        return linkService.receivePacket();
    }

    /**
     * Loops until a packet of type TLV.TlvIdentifierCommon arrives and discards the others. The
     * timeout bounds each read, not the whole call, and a null read ends the loop with null.
     */
    public CPacket receiveCPacket(long timeout) throws WelmeTorException {
        try {
            while (true) {
                MINPacket minPacket = receivePacket(timeout);
                if (minPacket == null) {
                    return null;
                }
                // Converting the packet type to int can throw VlIntException, which is rethrown as
                // WelmeTorException.
                int packetType = minPacket.getPacketType().getVlIntValue2Int();

                // 102: CPacket type
                if (packetType != TLV.TlvIdentifierCommon) {
                    continue;
                }

                // Builds the CPacket from the already decoded MINPacket.
                return new CPacket().createCPacketByMINPacket(minPacket);
            }
        } catch (VlIntException | PacketException e) {
            throw new WelmeTorException("WelmeTor.receiveCPacket: " + e.getMessage());
        }
    }

    /**
     * Same loop as receiveCPacket, keeping only packets of type TLV.TlvIdentifierContentInterest.
     */
    public Interest receiveInterest(long timeout) throws WelmeTorException {
        try {
            while (true) {
                MINPacket minPacket = receivePacket(timeout);
                if (minPacket == null) {
                    return null;
                }
                int packetType = minPacket.getPacketType().getVlIntValue2Int();

                // 103: Interest packet type
                if (packetType != TLV.TlvIdentifierContentInterest) {
                    continue;
                }

                return new Interest().createInterestByMINPacket(minPacket);
            }
        } catch (VlIntException | PacketException e) {
            throw new WelmeTorException("WelmeTor.receiveInterest: " + e.getMessage());
        }
    }

    /**
     * Same loop as receiveCPacket, keeping only packets of type TLV.TlvIdentifierContentData.
     */
    public Data receiveData(long timeout) throws WelmeTorException {
        try {
            while (true) {
                MINPacket minPacket = receivePacket(timeout);
                if (minPacket == null) {
                    return null;
                }
                int packetType = minPacket.getPacketType().getVlIntValue2Int();

                // 104: Data packet type
                if (packetType != TLV.TlvIdentifierContentData) {
                    continue;
                }

                return new Data().createDataByMINPacket(minPacket);
            }
        } catch (VlIntException | PacketException e) {
            throw new WelmeTorException("WelmeTor.receiveData: " + e.getMessage());
        }
    }

    /**
     * Each send method returns LinkService's result, which is false when the encoder cannot be
     * reset or a fragment is refused.
     */
    public boolean sendPacket(MINPacket minPacket) throws WelmeTorException {
        return linkService.sendMINPacket(minPacket);
    }

    public boolean sendCPacket(CPacket cPacket) throws WelmeTorException {
        return linkService.sendCPacket(cPacket);
    }

    public boolean sendInterest(Interest interest) throws WelmeTorException {
        return linkService.sendInterest(interest);
    }

    public boolean sendData(Data data) throws WelmeTorException {
        return linkService.sendData(data);
    }

    /**
     * Always returns true, and later calls do nothing. Before any init, state is false, so close
     * is skipped.
     */
    public boolean shutDown() {
        if (state) {
            transport.close();
            state = false;
        }

        return true;
    }

    /**
     * Both URI getters need a prior init, since transport is null until then.
     */
    public String getLocalUri() {
        return transport.getLocalUri();
    }

    public String getRemoteUri() {
        return transport.getRemoteUri();
    }
}
