/*
 * Carries one long identifier and writes it as a TLV of type TLV.TlvManagementWelmeTorId holding a
 * non-negative integer. wireEncode prepends the integer, then its byte count, then the type, so
 * the output reads type-length-value, and returns the total or -1 when any prepend reports a
 * negative size. wireDecode accepts only that type, reads one integer across the whole value and
 * saves it through setWelmeTorId, which marks the object initial. Other types give false and no
 * change.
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

public class ControlParameterWelmeTorId implements TlvComponentBase, InitialAble, IEncodingAble {

    /**
     * Identifier 0 and not initial until set or decoded.
     */
    public ControlParameterWelmeTorId() {}

    public ControlParameterWelmeTorId(long welmeTorId) {
        setWelmeTorId(welmeTorId);
    }

    // <editor-fold desc="welmeTorId register/getter">
    /**
     * welmeTorId.
     */
    private long welmeTorId;

    /**
     * @return long
     */
    public
    long
    getWelmeTorId() {
        return welmeTorId;
    }

    public
    void
    setWelmeTorId(long welmeTorId) {
        this.welmeTorId = welmeTorId;
        // Any identifier, 0 included, marks the object initial.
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
     * Encode ControlParameterWelmeTorId as Tlv-block.type = 0xdd.
     */
    @Override
    public
    int
    wireEncode(Encoder encoder) throws ComponentException {
        try {
            int totalLength = 0, tmplen;

            {
                // Prepended first so the integer ends up last in the block.
                tmplen = encoder.prependNonNegativeInteger(welmeTorId);
                if (tmplen < 0) return -1;
                totalLength += tmplen;

                // The length field is the integer's width, which is all totalLength holds so far.
                tmplen = encoder.prependVarNumber(new VlInt(totalLength));
                if (tmplen < 0) return -1;
                totalLength += tmplen;

                // The final prepend puts the type at the front.
                tmplen = encoder.prependVarNumber(new VlInt(TLV.TlvManagementWelmeTorId));
                if (tmplen < 0) return -1;
                totalLength += tmplen;
            }

            // For example, 3 if the integer, length and type each need one byte.
            return totalLength;
        } catch (EncoderException e) {
            // The encoder's failure is reported with this class name.
            throw new ComponentException("ControlParameterWelmeTorId.wireEncode: " + e.getMessage());
        }
    }

    @Override
    public
    boolean
    wireDecode(Block block) throws ComponentException {
        try {
            // A mismatched type returns false without changing the identifier.
            if (!TLV.expectType(block.getType(), new VlInt(TLV.TlvManagementWelmeTorId))) return false;

            // Reads from offset 0 through the block's length converted to int.
            long value = TLV.readNonNegativeInteger(
                    block.getValue(), 0, block.getLength().getVlIntValue2Int()
            );

            // A negative result is treated as a failed decode and not stored.
            if (value < 0) return false;

            setWelmeTorId(value);

            return true;
        } catch (TLVException | VlIntException e) {
            // Read or length-conversion failures are rewrapped as ComponentException.
            throw new ComponentException("ControlParameterWelmeTorId.wireDecode: " + e.getMessage());
        }
    }
}
