/*
 * Carries the reason code of a Nack and encodes it as a TLV element holding one non-negative
 * integer. Three reason constants are defined, and getNackReasonString maps them to names, showing
 * any other value as Unknown. The setter, the constructor that takes a reason, and decoding all
 * mark the header initial. A default-constructed header holds reason 0 and is not initial.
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

public class NackHeader implements TlvComponentBase, InitialAble, IEncodingAble {

    private long nackReason;
    public final static long NackReasonUnknown = 0;
    public final static long NackReasonDuplicate = 1;
    public final static long NackReasonNoRoute = 2;

    public NackHeader() {
    }

    public NackHeader(long nackReason) {
        this.setNackReason(nackReason);
    }

    /**
     * Casts the reason to int and compares it against the three constants.
     */
    public static String getNackReasonString(long reason) {
        switch ((int) reason) {
            case (int) NackReasonUnknown:
                return "Unknown";
            case (int) NackReasonDuplicate:
                return "Duplicate";
            case (int) NackReasonNoRoute:
                return "NoRoute";
            default:
                return "Unknown";
        }
    }

    public long getNackReason() {
        return nackReason;
    }

    public void setNackReason(long nackReason) {
        this.nackReason = nackReason;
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
            int totalLength = 0, tmplen;
            tmplen = encoder.prependNonNegativeInteger(nackReason);
            if (tmplen < 0)
                return -1;
            totalLength += tmplen;
            tmplen = encoder.prependVarNumber(new VlInt(totalLength));
            if (tmplen < 0)
                return -1;
            totalLength += tmplen;
            tmplen = encoder.prependVarNumber(new VlInt(TLV.TlvNackHeader));
            if (tmplen < 0)
                return -1;
            totalLength += tmplen;
            return totalLength;
        } catch (EncoderException e) {
            throw new ComponentException("NackHeader.wireEncode: " + e.getMessage());
        }
    }

    @Override
    public boolean wireDecode(Block buf) throws ComponentException {
        try {
            if (!TLV.expectType(buf.getType(), new VlInt(TLV.TlvNackHeader)))
                return false;
            long nackReason = TLV.readNonNegativeInteger(buf.getValue(), 0, buf.getLength().getVlIntValue2Int());
            if (nackReason < 0)
                return false;
            this.setNackReason(nackReason);
            return true;
        } catch (TLVException | VlIntException e) {
            throw new ComponentException("NackHeader.wireDecode: " + e.getMessage());
        }
    }
}
