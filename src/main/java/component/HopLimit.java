/*
 * Holds a hop limit number and converts it to and from a TLV element whose value is a non-negative
 * integer. The constructor, setter and a successful decode all mark the object as set, so a caller
 * can check isInitial before encoding. wireEncode writes value, length and type in that order and
 * returns the total bytes added. wireDecode rejects blocks of any other type and stores the
 * integer it reads.
 */
package component;

import encoding.Block;
import encoding.Encoder;
import encoding.EncoderException;
import encoding.IEncodingAble;
import encoding.TLV;
import encoding.TLVException;
import encoding.VlInt;
import encoding.VlIntException;

public class HopLimit implements TlvComponentBase, InitialAble, IEncodingAble {

    public HopLimit() {

    }

    public HopLimit(long hopLimit) {
        this.setHopLimit(hopLimit);
    }

    /**
     * Starts at 0 with the set-mark false; only setHopLimit or a decode changes the mark.
     */
    private long hopLimit;

    public long getHopLimit() {
        return hopLimit;
    }

    public void setHopLimit(long hopLimit) {
        this.hopLimit = hopLimit;
        doInitial();
    }

    private boolean initial = false;

    @Override
    public void doInitial() {
        this.initial = true;
    }

    @Override
    public boolean isInitial() {
        return this.initial;
    }

    @Override
    public int wireEncode(Encoder encoder) throws ComponentException {
        try {
            int totalLength = 0;
            int tmplen = -1;

            // The encoder prepends, so the value goes first, then length and type
            tmplen = encoder.prependNonNegativeInteger(this.hopLimit);
            if (tmplen < 0) {
                return -1;
            } else {
                totalLength += tmplen;
            }

            tmplen = encoder.prependVarNumber(new VlInt(totalLength));
            if (tmplen < 0) {
                return -1;
            } else {
                totalLength += tmplen;
            }

            tmplen = encoder.prependVarNumber(new VlInt(TLV.TlvHopLimit));
            if (tmplen < 0) {
                return -1;
            } else {
                totalLength += tmplen;
            }

            // E.g. a one-byte value with one-byte length and type returns 3; -1 means a piece
            // failed and the count so far was dropped.
            return totalLength;
        } catch (EncoderException e) {
            throw new ComponentException("HopLimit.wireEncode: " + e.getMessage());
        }
    }

    @Override
    public boolean wireDecode(Block block) throws ComponentException {
        try {
            if (!TLV.expectType(block.getType(), new VlInt(TLV.TlvHopLimit))) {
                return false;
            }

            // Reads from offset 0 over the declared length. On a negative result the old limit
            // stays, and caught exceptions become a ComponentException with only their message.
            long value = TLV.readNonNegativeInteger(block.getValue(), 0, block.getLength().getVlIntValue2Int());
            if (value < 0) {
                return false;
            } else {
                this.setHopLimit(value);
            }

            return true;
        } catch (TLVException | VlIntException e) {
            throw new ComponentException("HopLimit.wireDecode: " + e.getMessage());
        }
    }
}
