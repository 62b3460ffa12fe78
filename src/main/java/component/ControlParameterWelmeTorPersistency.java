/*
 * Holds a persistency number for a control-parameter set and converts it to and from a TLV element
 * whose value is a non-negative integer. Assigning the number through the constructor, the setter
 * or a successful decode marks the object as set. ControlParameters uses that mark to include or
 * skip it. wireEncode writes value, length and type and returns how many bytes it added.
 * wireDecode checks the type, reads the integer over the block's declared length and stores it.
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

public class ControlParameterWelmeTorPersistency implements TlvComponentBase, InitialAble, IEncodingAble {

    public ControlParameterWelmeTorPersistency() {

    }

    public ControlParameterWelmeTorPersistency(long persistency) {
        this.setPersistency(persistency);
    }

    /**
     * Default 0; the object still reports unset until setPersistency runs, so 0 is only encoded
     * once explicitly assigned.
     */
    private long persistency;

    public long getPersistency() {
        return persistency;
    }

    public void setPersistency(long persistency) {
        this.persistency = persistency;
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
            tmplen = encoder.prependNonNegativeInteger(this.persistency);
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

            tmplen = encoder.prependVarNumber(new VlInt(TLV.TlvManagementWelmeTorPersistency));
            if (tmplen < 0) {
                return -1;
            } else {
                totalLength += tmplen;
            }

            // Sum of the three parts, e.g. a two-byte value with one-byte length and type returns
            // 4.
            return totalLength;
        } catch (EncoderException e) {
            throw new ComponentException("ControlParameterWelmeTorPersistency.wireEncode: " + e.getMessage());
        }
    }

    @Override
    public boolean wireDecode(Block block) throws ComponentException {
        try {
            if (!TLV.expectType(block.getType(), new VlInt(TLV.TlvManagementWelmeTorPersistency))) {
                return false;
            }

            // Reads from offset 0 across the declared length. A negative result fails without
            // touching the field, so a caller can retry with another block and keep the old value.
            long value = TLV.readNonNegativeInteger(block.getValue(), 0, block.getLength().getVlIntValue2Int());
            if (value < 0) {
                return false;
            } else {
                this.setPersistency(value);
            }

            return true;
        } catch (TLVException | VlIntException e) {
            throw new ComponentException("ControlParameterWelmeTorPersistency.wireDecode: " + e.getMessage());
        }
    }
}
