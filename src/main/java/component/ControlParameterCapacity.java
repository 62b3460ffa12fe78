/*
 * Holds a capacity as a long and encodes it as a non-negative integer TLV under
 * TLV.TlvManagementCapacity. Encoding prepends the integer, its byte count and the type, in that
 * order, so the block reads type-length-value, and returns the bytes written or -1. Decoding
 * accepts only that type, reads the whole value as one integer and stores it through setCapacity.
 * The setter marks the object initial whether it is called directly or from decoding.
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

public class ControlParameterCapacity implements TlvComponentBase, InitialAble, IEncodingAble {

    /**
     * Capacity 0 and not initial until set or decoded.
     */
    public ControlParameterCapacity() {}

    public ControlParameterCapacity(long capacity) {
        setCapacity(capacity);
    }

    // <editor-fold desc="capacity register/getter">
    /**
     * capacity.
     */
    private long capacity;

    /**
     * @return long
     */
    public
    long
    getCapacity() {
        return capacity;
    }

    public
    void
    setCapacity(long capacity) {
        this.capacity = capacity;
        // Even a value of 0 marks the object initial.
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
     * Encode ControlParameterCapacity as Tlv-block.type = 0xe3.
     */
    @Override
    public
    int
    wireEncode(Encoder encoder) throws ComponentException {
        try {
            int totalLength = 0, tmplen;

            {
                // Written first because the encoder builds the block from back to front.
                tmplen = encoder.prependNonNegativeInteger(capacity);
                if (tmplen < 0) return -1;
                totalLength += tmplen;

                // The length covers only the integer bytes counted so far.
                tmplen = encoder.prependVarNumber(new VlInt(totalLength));
                if (tmplen < 0) return -1;
                totalLength += tmplen;

                // Type goes in last so it leads the block.
                tmplen = encoder.prependVarNumber(new VlInt(TLV.TlvManagementCapacity));
                if (tmplen < 0) return -1;
                totalLength += tmplen;
            }

            // Value size plus length-field size plus type size; for example, 3 when each is one
            // byte.
            return totalLength;
        } catch (EncoderException e) {
            // Keeps the encoder's message behind this class name.
            throw new ComponentException("ControlParameterCapacity.wireEncode: " + e.getMessage());
        }
    }

    @Override
    public
    boolean
    wireDecode(Block block) throws ComponentException {
        try {
            // Wrong type: returns false with the capacity unchanged.
            if (!TLV.expectType(block.getType(), new VlInt(TLV.TlvManagementCapacity))) return false;

            // The whole value, from offset 0 to the block length, is read as one integer.
            long value = TLV.readNonNegativeInteger(
                    block.getValue(), 0, block.getLength().getVlIntValue2Int()
            );

            // A negative read result is refused rather than stored.
            if (value < 0) return false;

            setCapacity(value);

            return true;
        } catch (TLVException | VlIntException e) {
            // Read and length-conversion failures become ComponentException.
            throw new ComponentException("ControlParameterCapacity.wireDecode: " + e.getMessage());
        }
    }
}
