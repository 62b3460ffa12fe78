package welmetor;

import common.LoggerHelper;

import encoding.TLV;
import encoding.TLVException;
import encoding.VlInt;
import encoding.VlIntException;

import java.io.IOException;
import java.nio.ByteBuffer;

import jnr.unixsocket.UnixSocketChannel;
import jnr.unixsocket.UnixSocketOptions;

import org.apache.commons.math3.util.Pair;

import packet.LpPacket;

import util.ByteHelper;

public class UnixStreamTransport extends StreamTransport {

    public UnixSocketChannel channel;
    public byte[] recvBuf;
    /**
     * Count of valid bytes at the start of recvBuf; bytes past it are stale, and each read appends
     * after it.
     */
    public long recvLen;

    public void init(UnixSocketChannel channel) throws WelmeTorException {
        this.channel = channel;
        this.localAddr = channel.getLocalSocketAddress().toString();
        this.localUri = "unix://" + this.localAddr;
        this.remoteAddr = channel.getRemoteSocketAddress().toString();
        this.remoteUri = "unix://" + this.remoteAddr;
        this.recvBuf = new byte[1024 * 4112];
        this.recvLen = 0;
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
            // A null encoding is reported as a failed send.
            if (null == encodeBuf) {
                return false;
            }
            ByteBuffer writeBuffer = ByteBuffer.wrap(encodeBuf);
            int writeLen = 0;
            // A stream write may accept only part of the bytes; the ByteBuffer's position carries
            // on from where the last write stopped. A negative return shuts the WelmeTor down.
            while (writeLen < encodeBuf.length) {
                int writeRet = channel.write(writeBuffer);
                if (writeRet < 0) {
                    this.linkService.welmeTor.shutDown();
                    return false;
                }
                writeLen += writeRet;
            }
            return true;
        }catch (WelmeTorException | IOException e) {
            throw new WelmeTorException("StreamTransport.send: "+e.getMessage());
        }
    }

    /**
     * Returns the bytes consumed with the parsed packet; (0, null) means the buffer does not yet
     * hold a whole packet. A first type other than TlvLpPacket throws, since the stream cannot be
     * realigned past it.
     */
    private Pair<Long, LpPacket> readPktAndDeal(byte[] buf, long bufLen) throws WelmeTorException {
        try {
            // Too few bytes even for the type field, so more must be read.
            if (bufLen < new VlInt(TLV.TlvLpPacket).size()) {
                return new Pair<>(0L, null);
            }
            VlInt pktType = TLV.readType(buf, new VlInt(0));
            if (pktType.getVlIntValue2Int() != TLV.TlvLpPacket) {
                throw new WelmeTorException("StreamTransport.readPktAndDeal: type "
                        + pktType.getVlIntValue2Int() + " is not an lpPacket");
            }
            // Below the LpPacket header size, the length field may not be complete yet.
            if (bufLen < this.linkService.lpPacketHeadSize) {
                return new Pair<>(0L, null);
            }
            int pktTypeLen = pktType.size();
            int pktLen = (TLV.readVarNumber(buf, new VlInt(pktTypeLen))).getVlIntValue2Int();
            // Total span is the type bytes, plus the length field's bytes, plus the value length;
            // e.g. if type and length each take one byte and pktLen is 20, the packet spans 22
            // bytes.
            int totalPktLen = pktTypeLen + new VlInt(pktLen).size() + pktLen;
            if (bufLen >= totalPktLen) {
                // Even when parsing yields null, the full length is still reported as consumed, so
                // doReceive drops those bytes and receive goes on to read more.
                LpPacket lpPacket = this.parseByteArray2LpPacket(ByteHelper.getLenBytes(buf, 0, totalPktLen));
                return new Pair<>((long) totalPktLen, lpPacket);
            }
        }catch (TLVException | VlIntException e) {
            throw new WelmeTorException("StreamTransport.readPktAndDeal: "+e.getMessage());
        }
        return new Pair<>(0L, null);
    }

    private LpPacket doReceive() throws WelmeTorException {
        Pair<Long, LpPacket> packetPair = readPktAndDeal(ByteHelper.getLenBytes(this.recvBuf, 0, (int)this.recvLen), this.recvLen);
        long pktLen = packetPair.getKey(); // 包的长度
        LpPacket lpPacket = packetPair.getValue(); // 包（无论是data还是否则）
        if (pktLen > 0) {
            // Slides the remaining bytes to the front; e.g. recvLen 500 and pktLen 304 move 196
            // bytes to index 0 and leave recvLen at 196.
            System.arraycopy(this.recvBuf, (int)pktLen, this.recvBuf, 0, (int)(this.recvLen - pktLen));
            this.recvLen = this.recvLen - pktLen;
        }
        return lpPacket;
    }

    @Override
    public LpPacket receive() throws WelmeTorException {
        try {
            while (true) {
                LpPacket lpPacket = doReceive();
                if (null != lpPacket) {
                    return lpPacket;
                }
                // Reads into the free tail after recvLen, so a partially received packet already
                // buffered is kept and completed.
                int recvRet = channel.read(ByteBuffer.wrap(this.recvBuf, (int)this.recvLen, (int)(this.recvBuf.length - this.recvLen)));
                // A negative count means the peer closed the stream; null is returned instead of
                // an exception.
                if (recvRet < 0) {
                    return null;
                }
                // jnr gives 0 when the read timeout set by setReadTimeout expires
                if (recvRet == 0) {
                    throw new WelmeTorException("StreamTransport.receive: Read timed out ; Cause: read timeout.");
                }
                this.recvLen += recvRet;
            }
        }catch (IOException e) {
            throw new WelmeTorException("StreamTransport.receive: "+e.getMessage());
        }
    }

    @Override
    public boolean setReadTimeout(long duration) throws WelmeTorException {
        try {
            // Zero or negative durations leave SO_RCVTIMEO unchanged and still report success.
            if (duration <= 0) {
                return true;
            }
            this.channel.setOption(UnixSocketOptions.SO_RCVTIMEO, (int) duration);
            return true;
        }catch (IOException e) {
            throw new WelmeTorException("UnixStreamTransport.setReadTimeout: "+e.getMessage());
        }
    }
}
