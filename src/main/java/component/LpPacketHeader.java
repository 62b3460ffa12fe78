/*
 * Holds the three fragment fields of a link-layer packet header and converts them to and from one
 * TLV element. Encoding works backwards through the Encoder. Each child is prepended in reverse
 * order, then the summed length, then the header's type, so the bytes read Id, Num, Seq. Decoding
 * checks the outer type, splits the value into sub-blocks and hands each one to the child whose
 * type matches it. The three children start as fresh default objects, so both directions work on a
 * newly built header.
 */
package component;

import encoding.Block;
import encoding.BlockException;
import encoding.ElementContainer;
import encoding.Encoder;
import encoding.EncoderException;
import encoding.IEncodingAble;
import encoding.TLV;
import encoding.VlInt;
import encoding.VlIntException;

public class LpPacketHeader implements TlvComponentBase, IEncodingAble {

    private LpPacketFragmentId lpPacketFragmentId = new LpPacketFragmentId();
    private LpPacketFragmentNum lpPacketFragmentNum = new LpPacketFragmentNum();
    private LpPacketFragmentSeq lpPacketFragmentSeq = new LpPacketFragmentSeq();

    public LpPacketHeader() {
    }

    /**
     * Stores the given objects as they are. A null child causes a NullPointerException in
     * wireEncode or wireDecode when that child is reached.
     */
    public LpPacketHeader(LpPacketFragmentId id,LpPacketFragmentNum num,LpPacketFragmentSeq seq) {

        this.lpPacketFragmentId = id;
        this.lpPacketFragmentNum = num;
        this.lpPacketFragmentSeq = seq;
    }

    public LpPacketFragmentId getLpPacketFragmentId() {
        return lpPacketFragmentId;
    }

    public void setLpPacketFragmentId(LpPacketFragmentId lpPacketFragmentId) {
        this.lpPacketFragmentId = lpPacketFragmentId;
    }

    public LpPacketFragmentNum getLpPacketFragmentNum() {
        return lpPacketFragmentNum;
    }

    public void setLpPacketFragmentNum(LpPacketFragmentNum lpPacketFragmentNum) {
        this.lpPacketFragmentNum = lpPacketFragmentNum;
    }

    public LpPacketFragmentSeq getLpPacketFragmentSeq() {
        return lpPacketFragmentSeq;
    }

    public void setLpPacketFragmentSeq(LpPacketFragmentSeq lpPacketFragmentSeq) {
        this.lpPacketFragmentSeq = lpPacketFragmentSeq;
    }


    @Override
    public int wireEncode(Encoder encoder) throws ComponentException {
        try {
            int totalLength = 0;
            int tmpLen;
            // Seq is encoded first because prepending puts it last on the wire.
            tmpLen = lpPacketFragmentSeq.wireEncode(encoder);
            if (tmpLen < 0)
                return -1;
            totalLength += tmpLen;
            tmpLen = lpPacketFragmentNum.wireEncode(encoder);
            if (tmpLen < 0)
                return -1;
            totalLength += tmpLen;
            tmpLen = lpPacketFragmentId.wireEncode(encoder);
            if (tmpLen < 0)
                return -1;
            totalLength += tmpLen;
            // The length field covers only the children's bytes. For example, children writing 3,
            // 4 and 5 bytes give a length value of 12, and the bytes of the length and the type
            // are then added to the returned total.
            tmpLen = encoder.prependVarNumber(new VlInt(totalLength));
            if (tmpLen < 0)
                return -1;
            totalLength += tmpLen;
            tmpLen = encoder.prependVarNumber(new VlInt(TLV.TlvLpPacketHeader));
            if (tmpLen < 0)
                return -1;
            totalLength += tmpLen;
            return totalLength;
        } catch (EncoderException e) {
            throw new ComponentException("LpPacketHeader.wireEncode: " + e.getMessage());
        }
    }

    @Override
    public boolean wireDecode(Block block) throws ComponentException {
        try {
            if (!TLV.expectType(block.getType(), new VlInt(TLV.TlvLpPacketHeader)))
                return false;
            if (!block.parseSubElements())
                return false;
            ElementContainer ec = block.getSubElements();
            for (int i = 0; i < ec.length(); i++) {
                Block b = ec.getBlock(i);
                int t = b.getType().getVlIntValue2Int();
                switch (t) {
                    case TLV.TlvLpPacketFragmentId:
                        if (!lpPacketFragmentId.wireDecode(b))
                            return false;
                        break;
                    case TLV.TlvLpPacketFragmentNum:
                        if (!lpPacketFragmentNum.wireDecode(b))
                            return false;
                        break;
                    case TLV.TlvLpPacketFragmentSeq:
                        if (!lpPacketFragmentSeq.wireDecode(b))
                            return false;
                        break;
                }
            }
            return true;
        } catch (VlIntException | BlockException e) {
            throw new ComponentException("LpPacketHeader.wireDecode: " + e.getMessage());
        }
    }
}
