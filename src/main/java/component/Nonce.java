/*
 * Holds a numeric nonce and converts it to and from a TLV element whose value is one non-negative
 * integer. The nonce can be set directly or refreshed from a new Random. Each of these, like
 * decoding, marks the object initial. A default-constructed Nonce holds 0 and is not initial,
 * though wireEncode still writes it.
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

import java.util.Random;

public class Nonce implements TlvComponentBase, InitialAble, IEncodingAble {

    private long nonce;

    public Nonce() {
    }

    public Nonce(long nonce) {
        this.setNonce(nonce);
    }

    public long getNonce() {
        return nonce;
    }

    public void setNonce(long nonce) {
        this.nonce = nonce;
        doInitial();
    }

    /**
     * Draws a long from a newly created Random, takes its absolute value and stores it through
     * setNonce.
     */
    public void refreshNonce() {
        long randomLong = Math.abs(new Random().nextLong());
        setNonce(randomLong);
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
            tmplen = encoder.prependNonNegativeInteger(nonce);
            if (tmplen < 0)
                return -1;
            totalLength += tmplen;
            tmplen = encoder.prependVarNumber(new VlInt(totalLength));
            if (tmplen < 0)
                return -1;
            totalLength += tmplen;
            tmplen = encoder.prependVarNumber(new VlInt(TLV.TlvNonce));
            if (tmplen < 0)
                return -1;
            totalLength += tmplen;
            return totalLength;
        } catch (EncoderException e) {
            throw new ComponentException("Nonce.wireEncode: " + e.getMessage());
        }
    }

    @Override
    public boolean wireDecode(Block block) throws ComponentException {
        try {
            if (!TLV.expectType(block.getType(), new VlInt(TLV.TlvNonce)))
                return false;
            long nonce = TLV.readNonNegativeInteger(block.getValue(), 0, block.getLength().getVlIntValue2Int());
            if (nonce < 0)
                return false;
            this.setNonce(nonce);
            return true;
        } catch (TLVException | VlIntException e) {
            throw new ComponentException("Nonce.wireDecode: " + e.getMessage());
        }
    }
}
