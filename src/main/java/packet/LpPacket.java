/*
 * Encodes and decodes a link-layer packet that pairs a fragmentation header (fragment id, number
 * and sequence) with an opaque payload. The setters and getters read and write through to the
 * header's sub-components and to the payload, while wireEncode and wireDecode move the pair to and
 * from a single TLV block.
 */
package packet;

import component.ComponentException;
import component.LpPacketFragmentId;
import component.LpPacketFragmentNum;
import component.LpPacketFragmentSeq;
import component.LpPacketHeader;
import component.Payload;

import encoding.Block;
import encoding.BlockException;
import encoding.ElementContainer;
import encoding.Encoder;
import encoding.EncoderException;
import encoding.IEncodingAble;
import encoding.TLV;
import encoding.VlInt;
import encoding.VlIntException;

// ===================
//  LpPacket Packet
// ===================
/**
 * <LpPacket> ::= packetType + lpPacketHeader + payload
 */

public class LpPacket implements IEncodingAble {

    public LpPacketHeader lpPacketHeader = new LpPacketHeader();
    public Payload payload = new Payload();

    public LpPacket() {
    }

    public LpPacket(LpPacketHeader lpPacketHeader, Payload payload) {
        this.lpPacketHeader = lpPacketHeader;
        this.payload = payload;
    }

    /**
     * Replaces the header's id component with a new object rather than updating the existing one;
     * setFragmentNum and setFragmentSeq work the same way.
     */
    public void setId(long lpPacketHeaderId) {
        this.lpPacketHeader
                .setLpPacketFragmentId(new LpPacketFragmentId(lpPacketHeaderId));
    }

    public long getId() {
        return this.lpPacketHeader.getLpPacketFragmentId().getId();
    }

    public void setFragmentNum(long fragmentNum) {
        this.lpPacketHeader.setLpPacketFragmentNum(
                new LpPacketFragmentNum(fragmentNum));
    }

    public long getFragmentNum() {
        return this.lpPacketHeader.getLpPacketFragmentNum().getFragmentNum();
    }

    public void setFragmentSeq(long fragmentSeq) {
        this.lpPacketHeader.setLpPacketFragmentSeq(
                new LpPacketFragmentSeq(fragmentSeq));
    }

    public long getFragmentSeq() {
        return this.lpPacketHeader.getLpPacketFragmentSeq().getFragmentSeq();
    }

    public void setValue(byte[] value) {
        this.payload.setValue(value);
    }

    public byte[] getValue() {
        return this.payload.getValue();
    }

    /**
     * 
     * <LpPacket> ::= packetType + lpPacketHeader + payload
     */
    @Override
    public int wireEncode(Encoder encoder) throws PacketException {
        try {
            // The total is summed from each part's returned byte count, and the length is
            // prepended only after header and payload are written because its value depends on
            // their size. Example: a 10-byte header and a 20-byte payload give a length value of
            // 30, and the result is 30 plus the bytes the length and type numbers themselves take.
            int totalLength = 0;
            int tmpLen = this.lpPacketHeader.wireEncode(encoder);
            // Any negative count makes the whole encode return -1, with the parts already written
            // left in the encoder.
            if (tmpLen < 0) {
                return -1;
            }
            totalLength += tmpLen;

            tmpLen = this.payload.wireEncode(encoder);
            if (tmpLen < 0) {
                return -1;
            }
            totalLength += tmpLen;

            tmpLen = encoder.prependVarNumber(new VlInt(totalLength));
            if (tmpLen < 0) {
                return -1;
            }
            totalLength += tmpLen;

            tmpLen = encoder.prependVarNumber(new VlInt(TLV.TlvLpPacket));
            if (tmpLen < 0) {
                return -1;
            }
            totalLength += tmpLen;

            return totalLength;
        } catch (ComponentException | EncoderException e) {
            throw new PacketException("LpPacket.wireEncode: "+e.getMessage());
        }
    }

    @Override
    public boolean wireDecode(Block block) throws PacketException {
        try {
            // Only a block of the LpPacket type is accepted. Header and payload are each optional:
            // sub-elements of other types are skipped, and a missing one keeps the current
            // component, so a block holding neither still returns true.
            if (!TLV.expectType(block.getType(), new VlInt(TLV.TlvLpPacket))) {
                return false;
            }

            if (!block.parseSubElements()) {
                return false;
            }
            ElementContainer cons = block.getSubElements();
            for (int i = 0; i < cons.length(); i++) {
                Block newBlock = cons.getBlock(i);
                int type = newBlock.getType().getVlIntValue2Int();
                switch (type) {
                case TLV.TlvLpPacketHeader:
                    if (!this.lpPacketHeader.wireDecode(newBlock)) {
                        return false;
                    }
                    break;
                case TLV.TlvPayload:
                    if (!this.payload.wireDecode(newBlock)) {
                        return false;
                    }
                    break;
                default:
                    break;
                }
            }
            return true;
        } catch (VlIntException | BlockException | ComponentException e) {
            throw new PacketException("LpPacket.wireDecode: "+ e.getMessage());
        }
    }
}
