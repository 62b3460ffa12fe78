/*
 * Represents a flag that exists on the wire only as an empty TLV element of the MustBeRefresh
 * type: present means true, absent means false. The setter and decoding mark the object initial,
 * and the default constructor leaves it not initial.
 */
package component;

import encoding.Block;
import encoding.Encoder;
import encoding.EncoderException;
import encoding.IEncodingAble;
import encoding.TLV;
import encoding.VlInt;

public class MustBeRefresh implements TlvComponentBase, InitialAble, IEncodingAble {

    private boolean mustBeRefresh;

    public MustBeRefresh() {

    }

    public MustBeRefresh(boolean mustBeRefresh) {
        this.setMustBeRefresh(mustBeRefresh);
    }

    public boolean getMustBeRefresh() {
        return mustBeRefresh;
    }

    public void setMustBeRefresh(boolean mustBeRefresh) {
        this.mustBeRefresh = mustBeRefresh;
        doInitial();
    }

    private boolean initial = false;

    @Override
    public void doInitial() {
        initial = true;
    }

    @Override
    public boolean isInitial() {
        return initial;
    }

    @Override
    public int wireEncode(Encoder encoder) throws ComponentException {
        try {
            if (mustBeRefresh == false) {
                return 0;
            }
            int totalLength = 0, tmplen;
            tmplen = encoder.prependVarNumber(new VlInt(totalLength));
            if (tmplen < 0)
                return -1;
            totalLength += tmplen;
            tmplen = encoder.prependVarNumber(new VlInt(TLV.TlvMustBeRefresh));
            if (tmplen < 0)
                return -1;
            totalLength += tmplen;
            return totalLength;
        } catch (EncoderException e) {
            throw new ComponentException("MustBeRefresh.wireEncode: " + e.getMessage());
        }
    }

    @Override
    public boolean wireDecode(Block block) {
        if (!TLV.expectType(block.getType(), new VlInt(TLV.TlvMustBeRefresh)))
            return false;
        mustBeRefresh = true;
        doInitial();
        return true;
    }
}
