package welmetor;

import common.LoggerHelper;

import encoding.TLV;
import encoding.TLVException;
import encoding.VlInt;
import encoding.VlIntException;

import java.io.IOException;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import org.apache.commons.math3.util.Pair;

import packet.LpPacket;

import util.ByteHelper;

/**
 * Byte-stream transport that reassembles lpPackets in recvBuf. recvLen counts the valid bytes at
 * the start of recvBuf.
 */
public class StreamTransport extends Transport implements ITransport {
    public SocketChannel channel;
    public byte[] recvBuf;
    public long recvLen;

    @Override
    public void close() {
        try {
            channel.close();
        } catch (IOException e) {
            LoggerHelper.info("StreamTransport.close: " + e.getMessage());
        }
    }

    @Override
    public boolean send(LpPacket lpPacket) throws WelmeTorException {
        try {
            byte[] encodeBuf = encodeLpPacket2ByteArray(lpPacket);
            if (encodeBuf == null) {
                return false;
            }

            // one buffer for all writes so a partial write continues where it stopped
            ByteBuffer writeBuffer = ByteBuffer.wrap(encodeBuf);
            // A channel write may take fewer bytes than remain, so writing loops until the whole
            // buffer is sent.
            int writeLen = 0;
            while (writeLen < encodeBuf.length) {
                int writeRet = channel.write(writeBuffer);
                // A negative write result shuts the whole logic face down.
                if (writeRet < 0) {
                    LoggerHelper.severe("send to tcp transport error");
                    linkService.welmeTor.shutDown();
                    return false;
                }
                writeLen += writeRet;
            }
            return true;

        } catch (WelmeTorException | IOException e) {
            throw new WelmeTorException("StreamTransport.send: " + e.getMessage());
        }
    }

    /**
     * Read buff and parse one complete packet from its start
     *
     * @param buf
     * @param bufLen
     * @return Pair(lpPacket Length, parsed lpPacket), length 0 if no complete packet is available
     */
    private Pair<Long, LpPacket> readPktAndDeal(byte[] buf, long bufLen) throws WelmeTorException {
        // Returns length 0 to ask for more bytes. Throws when the bytes do not start an lpPacket or
        // the declared length can never fit in recvBuf, because waiting for more bytes would never
        // complete the packet.
        try {
            if (bufLen < new VlInt(TLV.TlvLpPacket).size()) {
                return new Pair<Long, LpPacket>(0L, null);
            }
            VlInt pktType = TLV.readType(buf, new VlInt(0));
            if (pktType.getVlIntValue2Int() != TLV.TlvLpPacket) {
                throw new WelmeTorException("StreamTransport.readPktAndDeal: type "
                        + pktType.getVlIntValue2Int() + " is not an lpPacket");
            }

            // buffer must hold at least a full lpPacket header
            if (bufLen < linkService.lpPacketHeadSize) {
                return new Pair<Long, LpPacket>(0L, null);
            }
            // here must read head success
            int pktTypeLen = pktType.size();
            int pktLen = TLV.readVarNumber(buf, new VlInt(pktTypeLen)).getVlIntValue2Int();
            if (pktLen < 0 || pktLen > recvBuf.length) {
                throw new WelmeTorException("StreamTransport.readPktAndDeal: packet length "
                        + pktLen + " exceeds receive buffer size " + recvBuf.length);
            }
            // Total size is the type field plus the length field plus the value. Example: a 1-byte
            // type, a 3-byte length field and a 1000-byte value give 1004.
            int totalPktLen = pktTypeLen + new VlInt(pktLen).size() + pktLen;
            if (totalPktLen > recvBuf.length) {
                throw new WelmeTorException("StreamTransport.readPktAndDeal: packet length "
                        + totalPktLen + " exceeds receive buffer size " + recvBuf.length);
            }

            // read pdu success
            if (bufLen >= totalPktLen) {
                // Copies exactly one packet, and any trailing bytes stay in the buffer for the
                // next call.
                LpPacket lpPacket = parseByteArray2LpPacket(ByteHelper.getLenBytes(buf, 0, totalPktLen));
                return new Pair<Long, LpPacket>((long) (totalPktLen), lpPacket);
            }
            return new Pair<Long, LpPacket>(0L, null);
        } catch (TLVException | VlIntException e) {
            throw new WelmeTorException("StreamTransport.readPktAndDeal: " + e.getMessage());
        }
    }

    /**
     * Parse a packet from the recv buff and drop its bytes from the buff
     *
     * @return LpPacket the parsed packet, or null if none is complete
     */
    private LpPacket doReceive() throws WelmeTorException {

        Pair<Long, LpPacket> packetPair
                = readPktAndDeal(ByteHelper.getLenBytes(recvBuf, 0, (int) recvLen), recvLen);
        long pktLen = packetPair.getKey();
        LpPacket lpPacket = packetPair.getValue();
        if (pktLen > 0) {
            // Shifts the leftover bytes to the front, so the next packet always starts at index 0.
            System.arraycopy(recvBuf, (int) pktLen, recvBuf, 0, (int) (recvLen - pktLen));
            recvLen -= pktLen;
        }
        return lpPacket;
    }

    @Override
    public LpPacket receive() throws WelmeTorException {
        try {
            LpPacket lpPacket;
            while (true) {
                lpPacket = doReceive();
                if (lpPacket != null) {
                    return lpPacket;
                } else {
                    // Reads only into the spare capacity, so recvLen never exceeds recvBuf.length.
                    byte[] cacheBytes = new byte[(int) (recvBuf.length - recvLen)];
                    int recvRet = channel.socket().getInputStream().read(cacheBytes);
                    if (recvRet < 0) {
                        // Null is returned at end of stream.
                        return null;
                    }
                    System.arraycopy(cacheBytes, 0, recvBuf, (int) recvLen, recvRet);
                    recvLen += recvRet;
                }
            }

        } catch (IOException e) {
            // A socket timeout set by setReadTimeout surfaces here as an IOException.
            throw new WelmeTorException("StreamTransport.receive: " + e.getMessage() + " ; Cause: read timeout.");
        }
    }

    @Override
    public boolean setReadTimeout(long duration) throws WelmeTorException {
        // a non-positive duration leaves the socket timeout unchanged
        try {
            if (duration <= 0) {
                return true;
            }
            channel.socket().setSoTimeout((int) duration);
            return true;
        } catch (SocketException e) {
            throw new WelmeTorException("StreamTransport.setReadTimeout" + e.getMessage());
        }
    }
}
