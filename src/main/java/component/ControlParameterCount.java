/*
 * Stores a count as a long and writes it as a TLV of type TLV.TlvManagementCount holding a
 * non-negative integer. wireEncode prepends value, length and type in that order, so the bytes
 * read type-length-value, and returns their total or -1 on a negative prepend size. wireDecode
 * checks the type, reads the full value as one integer and passes it to setCount, which marks the
 * object initial. A mismatched type makes wireDecode return false with no change.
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

public class ControlParameterCount implements TlvComponentBase, InitialAble, IEncodingAble {

    /**
     * Count 0 and not initial until set or decoded.
     */
    public ControlParameterCount() {}

    public ControlParameterCount(long count) {
        setCount(count);
    }

    // <editor-fold desc="count register/getter">
    /**
     * count.
     */
    private long count;

    /**
     * @return long
     */
    public
    long
    getCount() {
        return count;
    }

    public
    void
    setCount(long count) {
        this.count = count;
        // Any count, including 0, marks the object initial.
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

    /**
     * Encode ControlParameterCount as Tlv-block.type = 0xe4.
     */
    @Override
    public
    int
    wireEncode(Encoder encoder) throws ComponentException {
        try {
            int totalLength = 0, tmplen;

            {
                // The value is prepended first; the encoder fills from the end backward.
                tmplen = encoder.prependNonNegativeInteger(count);
                if (tmplen < 0) return -1;
                totalLength += tmplen;

                // totalLength is just the integer's width here, and that is the length written.
                tmplen = encoder.prependVarNumber(new VlInt(totalLength));
                if (tmplen < 0) return -1;
                totalLength += tmplen;

                // Prepended last, so the type leads the block.
                tmplen = encoder.prependVarNumber(new VlInt(TLV.TlvManagementCount));
                if (tmplen < 0) return -1;
                totalLength += tmplen;
            }

            // For example, a count that encodes in one byte, with one-byte length and type,
            // returns 3.
            return totalLength;
        } catch (EncoderException e) {
            // The encoder's message is prefixed with this class name.
            throw new ComponentException("ControlParameterCount.wireEncode: " + e.getMessage());
        }
    }

    @Override
    public
    boolean
    wireDecode(Block block) throws ComponentException {
        try {
            // A block of another type is refused and count stays unchanged.
            if (!TLV.expectType(block.getType(), new VlInt(TLV.TlvManagementCount))) return false;

            // The whole value, from offset 0 to the block length, is read as a single integer.
            long value = TLV.readNonNegativeInteger(
                    block.getValue(), 0, block.getLength().getVlIntValue2Int()
            );

            // A negative result is rejected instead of stored.
            if (value < 0) return false;

            setCount(value);

            return true;
        } catch (TLVException | VlIntException e) {
            // Read and int-conversion failures surface as ComponentException.
            throw new ComponentException("ControlParameterCount.wireDecode: " + e.getMessage());
        }
    }
}
