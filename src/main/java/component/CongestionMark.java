/*
 * Wraps one long and converts it to and from a TLV whose value is a non-negative integer under the
 * type TLV.TlvCongestionMark. wireEncode prepends the integer, then its byte count as the length,
 * then the type, and returns the total or -1 if any prepend reports a negative size. wireDecode
 * checks the type, reads the integer over the block's whole value and stores it through the
 * setter, which marks the object initial. A wrong type returns false and leaves the state
 * unchanged.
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

public class CongestionMark implements TlvComponentBase, InitialAble, IEncodingAble {

    /**
     * Value 0 and not initial until the setter or wireDecode runs.
     */
    public CongestionMark() {}

    public CongestionMark(long congestionMark) {
        setCongestionLevel(congestionMark);
    }

    // <editor-fold desc="congestionMark register/getter">
    /**
     * congestionMark.
     */
    private long congestionMark;

    /**
     * @return long
     */
    public
    long
    getCongestionLevel() {
        return congestionMark;
    }

    public
    void
    setCongestionLevel(long congestionMark) {
        this.congestionMark = congestionMark;
        // Any value, including 0, marks the object initial.
        doInitial();
    }

    // </editor-fold>

    // <editor-fold desc="initial">
    /**
     * Initial.
     */
    private boolean initial = false;

    /**
     * Do initial.
     */
    @Override
    public
    void
    doInitial() {
        initial = true;
    }

    /**
     * Initial status.
     */
    @Override
    public
    boolean
    isInitial() {
        return initial;
    }
    // </editor-fold>

    @Override
    public
    int
    wireEncode(Encoder encoder) throws ComponentException {
        try {
            int totalLength = 0, tmplen;

            {
                // The value is prepended first so it ends up last, and its size becomes the length
                // field.
                tmplen = encoder.prependNonNegativeInteger(congestionMark);
                if (tmplen < 0) return -1;
                totalLength += tmplen;

                // At this point totalLength equals only the integer's width.
                tmplen = encoder.prependVarNumber(new VlInt(totalLength));
                if (tmplen < 0) return -1;
                totalLength += tmplen;

                tmplen = encoder.prependVarNumber(new VlInt(TLV.TlvCongestionMark));
                if (tmplen < 0) return -1;
                totalLength += tmplen;
            }

            // For example, if the integer, length and type each take one byte, the result is 3.
            return totalLength;
        } catch (EncoderException e) {
            // The encoder's message is kept behind the class name.
            throw new ComponentException("CongestionMark.wireEncode: " + e.getMessage());
        }
    }

    @Override
    public
    boolean
    wireDecode(Block block) throws ComponentException {
        try {
            if (!TLV.expectType(block.getType(), new VlInt(TLV.TlvCongestionMark))) return false;

            // Reads from offset 0 across the block's declared length converted to int. A failure
            // in the read or the conversion is rewrapped below.
            long value = TLV.readNonNegativeInteger(
                    block.getValue(), 0, block.getLength().getVlIntValue2Int()
            );

            // A negative result counts as a failed decode and the stored value is not changed.
            if (value < 0) return false;

            setCongestionLevel(value);

            return true;
        } catch (TLVException | VlIntException e) {
            throw new ComponentException("CongestionMark.wireDecode: " + e.getMessage());
        }
    }
}
