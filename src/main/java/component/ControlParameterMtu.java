/*
 * Holds one MTU number for a control-parameter set and converts it to and from a TLV element whose
 * value is a non-negative integer. Assigning the number through the constructor, the setter or a
 * successful decode marks the object as set. An enclosing ControlParameters reads that mark
 * through isInitial to decide whether to encode it. wireEncode writes value, length and type and
 * returns the bytes it added, and wireDecode checks the type before storing the value.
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

public class ControlParameterMtu implements TlvComponentBase, InitialAble, IEncodingAble {

    public ControlParameterMtu() {

    }

    public ControlParameterMtu(long mtu) {
        this.setMtu(mtu);
    }

    /**
     * Defaults to 0, but the object counts as unset until setMtu runs, so a default-constructed
     * instance is left out by ControlParameters.
     */
    private long mtu;

    public long getMtu() {
        return mtu;
    }

    public void setMtu(long mtu) {
        this.mtu = mtu;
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
            tmplen = encoder.prependNonNegativeInteger(this.mtu);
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

            tmplen = encoder.prependVarNumber(new VlInt(TLV.TlvManagementMtu));
            if (tmplen < 0) {
                return -1;
            } else {
                totalLength += tmplen;
            }

            return totalLength;
        } catch (EncoderException e) {
            throw new ComponentException("ControlParameterMtu.wireEncode: " + e.getMessage());
        }
    }

    @Override
    public boolean wireDecode(Block block) throws ComponentException {
        try {
            if (!TLV.expectType(block.getType(), new VlInt(TLV.TlvManagementMtu))) {
                return false;
            }

            // Reads from offset 0 over the block's declared length. A negative result is a
            // failure, so the field and its set-mark stay as they were; exceptions keep only their
            // message, prefixed with this method's name.
            long value = TLV.readNonNegativeInteger(block.getValue(), 0, block.getLength().getVlIntValue2Int());

            if (value < 0) {
                return false;
            } else {
                this.setMtu(value);
            }

            return true;
        } catch (TLVException | VlIntException e) {
            throw new ComponentException("ControlParameterMtu.wireDecode: " + e.getMessage());
        }
    }
}
