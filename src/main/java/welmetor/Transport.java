/*
 * Base for transports: holds local and remote address and URI strings that subclasses fill in, and
 * converts LpPackets to and from byte arrays. Parsing returns null for an invalid block or failed
 * decode. Encoding returns null on a negative encoded length. Library exceptions are rethrown as
 * WelmeTorException.
 */
package welmetor;

import common.LoggerHelper;

import encoding.Block;
import encoding.BlockException;
import encoding.Encoder;
import encoding.EncoderException;
import encoding.SizeT;

import packet.LpPacket;
import packet.PacketException;

public class Transport {
    public String localAddr;
    public String remoteAddr;
    public String localUri;
    public String remoteUri;
    /**
     * Each transport gets its own LinkService; readPktAndDeal uses its lpPacketHeadSize as the
     * minimum byte count before reading a packet length.
     */
    public LinkService linkService = new LinkService();

    /**
     * Here parse the buf to lpPacket, cause buf has multi type
     *
     * @param buf input buf array
     * @return LpPacket the parsed lpPacket
     */
    public LpPacket parseByteArray2LpPacket(byte[] buf) throws WelmeTorException {

        try {
            Block block = new Block(buf, true);

            // Returning null here instead of throwing matters to StreamTransport: readPktAndDeal
            // still reports the full length, so doReceive drops those bytes and receive goes on
            // reading rather than failing.
            if (!block.isValid()) {
                LoggerHelper.severe("recv packet from face invalid");
                return null;
            }

            LpPacket lpPacket = new LpPacket();
            if(lpPacket.wireDecode(block)){
                return lpPacket;
            }else{
                LoggerHelper.severe("parse to lpPacket error");
                return null;
            }
        } catch (BlockException | PacketException e) {
            throw new WelmeTorException("Transport.parseByteArray2LpPacket: " + e.getMessage());
        }
    }

    public byte[] encodeLpPacket2ByteArray(LpPacket lpPacket) throws WelmeTorException {
        try {
            Encoder encoder = new Encoder();
            encoder.encoderReset(new SizeT(Encoder.MaxPacketSize), new SizeT(0));

            int encodeBufLen = lpPacket.wireEncode(encoder);
            // On a null result StreamTransport.send returns false without writing anything to the
            // channel.
            if (encodeBufLen < 0) {
                return null;
            }
            return encoder.getBuffer();
        } catch (EncoderException | PacketException e) {
            throw new WelmeTorException("Transport.encodeLpPacket2ByteArray: " + e.getMessage());
        }
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    public String getLocalUri() {
        return localUri;
    }

    public String getRemoteAddr() {
        return remoteAddr;
    }

    public String getLocalAddr() {
        return localAddr;
    }
}
