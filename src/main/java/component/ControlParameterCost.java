/*
 * Holds a cost as a long and converts it to and from a TLV whose value is a non-negative integer,
 * typed TLV.TlvManagementCost. wireEncode prepends the integer, then its length, then the type,
 * and sums the sizes, returning -1 if any prepend reports a negative size. wireDecode requires the
 * matching type, reads one integer spanning the value, rejects a negative result and stores it
 * with setCost. setCost marks the object initial.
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

public class ControlParameterCost implements TlvComponentBase, InitialAble, IEncodingAble {

    /**
     * Cost 0 and not initial until set or decoded.
     */
    public ControlParameterCost() {}

    public ControlParameterCost(long cost) {
        setCost(cost);
    }

    // <editor-fold desc="cost register/getter">
    /**
     * cost.
     */
    private long cost;

    /**
     * @return long
     */
    public
    long
    getCost() {
        return cost;
    }

    public
    void
    setCost(long cost) {
        this.cost = cost;
        // Marks the object initial for any value, including 0.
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
     * Encode ControlParameterCost as Tlv-block.type = 0xdf.
     */
    @Override
    public
    int
    wireEncode(Encoder encoder) throws ComponentException {
        try {
            int totalLength = 0, tmplen;

            {
                // Prepended first so the integer ends up after the type and length.
                tmplen = encoder.prependNonNegativeInteger(cost);
                if (tmplen < 0) return -1;
                totalLength += tmplen;

                // The length field equals the integer's encoded width.
                tmplen = encoder.prependVarNumber(new VlInt(totalLength));
                if (tmplen < 0) return -1;
                totalLength += tmplen;

                // The type is the last prepend and so the first byte or bytes of the block.
                tmplen = encoder.prependVarNumber(new VlInt(TLV.TlvManagementCost));
                if (tmplen < 0) return -1;
                totalLength += tmplen;
            }

            // For example, 3 if the integer, length and type take one byte each.
            return totalLength;
        } catch (EncoderException e) {
            // The encoder's failure is reported with this class name in front.
            throw new ComponentException("ControlParameterCost.wireEncode: " + e.getMessage());
        }
    }

    @Override
    public
    boolean
    wireDecode(Block block) throws ComponentException {
        try {
            // Another type returns false without touching cost.
            if (!TLV.expectType(block.getType(), new VlInt(TLV.TlvManagementCost))) return false;

            // Reads the integer from offset 0 through the block's length converted to int.
            long value = TLV.readNonNegativeInteger(
                    block.getValue(), 0, block.getLength().getVlIntValue2Int()
            );

            // A negative result is a decode failure and cost keeps its old value.
            if (value < 0) return false;

            setCost(value);

            return true;
        } catch (TLVException | VlIntException e) {
            // Failures in reading or in the length conversion are rewrapped.
            throw new ComponentException("ControlParameterCost.wireDecode: " + e.getMessage());
        }
    }
}
