package welmetor;

import common.LoggerHelper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

import packet.LpPacket;

import util.ByteHelper;

public class UdpTransport extends Transport implements ITransport {

    public DatagramChannel channel;
    /**
     * Reused by every receive; per DatagramSocket.receive, a datagram longer than its 9000 bytes
     * is truncated to fit.
     */
    public byte[] recvBuf;
    public SocketAddress remoteUdpAddr;

    public void init(DatagramChannel channel, SocketAddress remoteUdpAddr) throws WelmeTorException {
        try {
            // A null local address means the channel is unbound; connecting the socket binds it
            // and fixes the peer, so send can write without giving an address.
            if (channel.getLocalAddress() == null) {
                channel.socket().connect(remoteUdpAddr);
            }
            this.channel = channel;
            this.localAddr = channel.getLocalAddress().toString();
            this.localUri = "udp://" + this.localAddr;
            this.remoteAddr = remoteUdpAddr.toString();
            this.remoteUri = "udp://" + this.remoteAddr;
            this.recvBuf = new byte[9000];
            this.remoteUdpAddr = remoteUdpAddr;
        }catch (IOException e) {
            throw new WelmeTorException("UdpTransport.init: "+e.getMessage());
        }
    }

    @Override
    public void close() {
        try {
            this.channel.close();
        }catch (IOException e) {
            LoggerHelper.info(e.getMessage());
        }
    }

    @Override
    public boolean send(LpPacket lpPacket) throws WelmeTorException {
        try {
            byte[] encodeBuf = encodeLpPacket2ByteArray(lpPacket);
            // An empty encoding is reported as a failed send without touching the channel.
            if (encodeBuf.length <= 0) {
                return false;
            }
            LoggerHelper.info("start write to udp : "+remoteUdpAddr.toString());
            int res = this.channel.write(ByteBuffer.wrap(encodeBuf));
            // Any non-negative byte count from write counts as sent.
            if (res >= 0) {
                return true;
            }
        }catch (WelmeTorException | IOException e) {
            throw new WelmeTorException("UdpTransport.send: "+e.getMessage());
        }
        return false;
    }

    private LpPacket doReceive() throws WelmeTorException {

        try {
            DatagramPacket receivePacket = new DatagramPacket(recvBuf, recvBuf.length);
            // Blocks until a datagram arrives or the socket's SO_TIMEOUT expires; the timeout's
            // IOException becomes a WelmeTorException marked as a read timeout.
            this.channel.socket().receive(receivePacket);
            int readLen = receivePacket.getLength();
            if (readLen <= 0) {
                return null;
            }
            // The received bytes are copied out, because the next receive overwrites recvBuf.
            byte[] readBytes = ByteHelper.getLenBytes(this.recvBuf, 0, readLen);
            LoggerHelper.info("recv from udp: "+this.remoteAddr);
            // A datagram that does not parse into an LpPacket yields null rather than an
            // exception.
            LpPacket lpPacket = this.parseByteArray2LpPacket(readBytes);
            if (null != lpPacket) {
                return lpPacket;
            }
        }catch (IOException e) {
            throw new WelmeTorException("UdpTransport.doReceive: "+e.getMessage()+" ; "+ "Cause: read timeout.");
        }
        return null;
    }

    @Override
    public LpPacket receive() throws WelmeTorException {
        return doReceive();
    }

    @Override
    public boolean setReadTimeout(long duration) throws WelmeTorException {
        try {
            System.out.println("udp setReadTimeout duration: "+duration);
            // Zero or negative durations leave the current timeout unchanged and still report
            // success; larger values are cast to int milliseconds for SO_TIMEOUT.
            if (duration <= 0) {
                return true;
            }
            this.channel.socket().setSoTimeout((int) duration);
            return true;
        }catch (SocketException e) {
            throw new WelmeTorException("UdpTransport.setReadTimeout"+e.getMessage());
        }
    }
}
