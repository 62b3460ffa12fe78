/*
 * Represents a no-cache flag written as an empty TLV element of type 205 when set, and omitted
 * otherwise. Setting the flag through the constructor, the setter or decoding marks the object
 * initial.
 */
package component;

import encoding.Block;
import encoding.Encoder;
import encoding.EncoderException;
import encoding.IEncodingAble;
import encoding.TLV;
import encoding.VlInt;

public class NoCache implements TlvComponentBase, InitialAble, IEncodingAble {

    private boolean noCache;

    public NoCache() {

    }

    public NoCache(boolean noCache) {
        this.setNoCache(noCache);
    }

    public void setNoCache(boolean noCache) {
        this.noCache = noCache;
        doInitial();
    }

    public boolean getNoCache() {
        return noCache;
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
            if (noCache == false) {
                return 0;
            }
            int totalLength = 0, tmplen;
            tmplen = encoder.prependVarNumber(new VlInt(totalLength));
            if (tmplen < 0)
                return -1;
            totalLength += tmplen;
            tmplen = encoder.prependVarNumber(new VlInt(205));
            if (tmplen < 0)
                return -1;
            totalLength += tmplen;
            return totalLength;
        } catch (EncoderException e) {
            throw new ComponentException("CanBePrefix.wireEncode: " + e.getMessage());
        }
    }

    @Override
    public boolean wireDecode(Block block) {
        if (!TLV.expectType(block.getType(), new VlInt(205)))
            return false;
        this.setNoCache(true);
        return true;
    }
}
