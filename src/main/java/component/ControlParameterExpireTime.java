/*
 * Wraps an expire time as a long and converts it to and from a TLV of type
 * TLV.TlvManagementExpireTime whose value is a non-negative integer. Encoding prepends the
 * integer, its byte count and the type, in that order, returning the summed size or -1 if any step
 * reports a negative size. Decoding verifies the type, reads one integer covering the whole value,
 * rejects a negative result and stores it through setExpireTime. The setter is what marks the
 * object initial.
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

public class ControlParameterExpireTime implements TlvComponentBase, InitialAble, IEncodingAble {

    /**
     * Expire time 0 and not initial until set or decoded.
     */
    public ControlParameterExpireTime() {}

    public ControlParameterExpireTime(long expireTime) {
        setExpireTime(expireTime);
    }

    // <editor-fold desc="expireTime register/getter">
    /**
     * expireTime.
     */
    private long expireTime;

    /**
     * @return long
     */
    public
    long
    getExpireTime() {
        return expireTime;
    }

    public
    void
    setExpireTime(long expireTime) {
        this.expireTime = expireTime;
        // Marks the object initial for every value, 0 included.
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
     * Encode ControlParameterExpireTime as Tlv-block.type = 0xe5.
     */
    @Override
    public
    int
    wireEncode(Encoder encoder) throws ComponentException {
        try {
            int totalLength = 0, tmplen;

            {
                // Prepended first because the block is built from back to front.
                tmplen = encoder.prependNonNegativeInteger(expireTime);
                if (tmplen < 0) return -1;
                totalLength += tmplen;

                // The length written equals the integer bytes just counted.
                tmplen = encoder.prependVarNumber(new VlInt(totalLength));
                if (tmplen < 0) return -1;
                totalLength += tmplen;

                // Prepended last, so the type sits at the front.
                tmplen = encoder.prependVarNumber(new VlInt(TLV.TlvManagementExpireTime));
                if (tmplen < 0) return -1;
                totalLength += tmplen;
            }

            // For example, 3 when integer, length and type each take one byte.
            return totalLength;
        } catch (EncoderException e) {
            // Encoder errors are rewrapped with this class name.
            throw new ComponentException("ControlParameterExpireTime.wireEncode: " + e.getMessage());
        }
    }

    @Override
    public
    boolean
    wireDecode(Block block) throws ComponentException {
        try {
            // Any other type returns false without changing expireTime.
            if (!TLV.expectType(block.getType(), new VlInt(TLV.TlvManagementExpireTime))) return false;

            // Reads the integer from offset 0 over the block length converted to int.
            long value = TLV.readNonNegativeInteger(
                    block.getValue(), 0, block.getLength().getVlIntValue2Int()
            );

            // A negative result counts as failure and expireTime is left as it was.
            if (value < 0) return false;

            setExpireTime(value);

            return true;
        } catch (TLVException | VlIntException e) {
            // Integer-read and length-conversion failures become ComponentException.
            throw new ComponentException("ControlParameterExpireTime.wireDecode: " + e.getMessage());
        }
    }
}
