/*
 * Holds a freshness period number and converts it to and from a TLV element whose value is a
 * non-negative integer. Setting the number, whether by constructor, setter or decode, marks the
 * object as set so a caller can tell an assigned value from the default. wireEncode writes the
 * value, its length and the type, and reports the bytes added. wireDecode accepts only a block of
 * the matching type and stores the integer it reads.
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

public class FreshnessPeriod implements TlvComponentBase, InitialAble, IEncodingAble {

    public FreshnessPeriod() {

    }

    public FreshnessPeriod(long freshnessPeriod) {
        this.setFreshnessPeriod(freshnessPeriod);
    }

    /**
     * Defaults to 0 while the set-mark is false, so a default object and one explicitly set to 0
     * differ only by isInitial.
     */
    private long freshnessPeriod;

    public long getFreshnessPeriod() {
        return freshnessPeriod;
    }

    public void setFreshnessPeriod(long freshnessPeriod) {
        this.freshnessPeriod = freshnessPeriod;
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
            tmplen = encoder.prependNonNegativeInteger(this.freshnessPeriod);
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

            tmplen = encoder.prependVarNumber(new VlInt(TLV.TlvFreshnessPeriod));
            if (tmplen < 0) {
                return -1;
            } else {
                totalLength += tmplen;
            }

            // Sum of all three pieces, e.g. 4 + 1 + 1 = 6 when length and type each take one byte.
            return totalLength;
        } catch (EncoderException e) {
            throw new ComponentException("FreshnessPeriod.wireEncode: " + e.getMessage());
        }
    }

    @Override
    public boolean wireDecode(Block block) throws ComponentException {
        try {
            if (!TLV.expectType(block.getType(), new VlInt(TLV.TlvFreshnessPeriod))) {
                return false;
            }

            // Reads from offset 0 over the declared length. A negative result fails without
            // changing the stored period; TLV and VlInt errors are rethrown with only their
            // message kept.
            long value = TLV.readNonNegativeInteger(block.getValue(), 0, block.getLength().getVlIntValue2Int());
            if (value < 0) {
                return false;
            } else {
                this.setFreshnessPeriod(value);
            }

            return true;
        } catch (TLVException | VlIntException e) {
            throw new ComponentException("FreshnessPeriod.wireDecode: " + e.getMessage());
        }
    }
}
