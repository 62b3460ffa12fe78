/*
 * Holds a URI-scheme number for a control-parameter set and converts it to and from a TLV element
 * with a non-negative integer value. The number is set by the constructor, the setter or a
 * successful decode, and each of these marks the object as set, which ControlParameters checks
 * before encoding it. wireEncode writes the value, then the length of that value, then the type,
 * and returns the sum. wireDecode checks the type, reads the integer and stores it.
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

public class ControlParameterUriScheme implements TlvComponentBase, InitialAble, IEncodingAble {

    public ControlParameterUriScheme() {

    }

    public ControlParameterUriScheme(long uriScheme) {
        this.setUriScheme(uriScheme);
    }

    /**
     * Starts at 0 but counts as unset until setUriScheme runs, so a default object is not written
     * by ControlParameters.
     */
    private long uriScheme;

    public long getUriScheme() {
        return uriScheme;
    }

    public void setUriScheme(long uriScheme) {
        this.uriScheme = uriScheme;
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
            tmplen = encoder.prependNonNegativeInteger(this.uriScheme);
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

            tmplen = encoder.prependVarNumber(new VlInt(TLV.TlvManagementUriScheme));
            if (tmplen < 0) {
                return -1;
            } else {
                totalLength += tmplen;
            }

            // Total of value, length and type bytes, e.g. 1 + 1 + 1 = 3 when each fits in one
            // byte; any negative piece returned -1 earlier.
            return totalLength;
        } catch (EncoderException e) {
            throw new ComponentException("ControlParameterUriScheme.wireEncode: " + e.getMessage());
        }
    }

    @Override
    public boolean wireDecode(Block block) throws ComponentException {
        try {
            if (!TLV.expectType(block.getType(), new VlInt(TLV.TlvManagementUriScheme))) {
                return false;
            }

            // A negative result counts as failure and leaves the stored number and set-mark
            // unchanged; TLV and VlInt errors become a ComponentException carrying only their
            // message.
            long value = TLV.readNonNegativeInteger(block.getValue(), 0, block.getLength().getVlIntValue2Int());
            if (value < 0) {
                return false;
            } else {
                this.setUriScheme(value);
            }

            return true;
        } catch (TLVException | VlIntException e) {
            throw new ComponentException("ControlParameterUriScheme.wireDecode: " + e.getMessage());
        }
    }
}
