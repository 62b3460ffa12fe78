/*
 * Wraps a raw byte array as the value of a Payload TLV element. Decoding stores the block's value
 * bytes and marks the payload initial; encoding writes them back with the Payload type and their
 * length.
 */
package component;

import encoding.Block;
import encoding.Encoder;
import encoding.EncoderException;
import encoding.IEncodingAble;
import encoding.SizeT;
import encoding.TLV;
import encoding.VlInt;

public class Payload implements TlvComponentBase, InitialAble, IEncodingAble {

    private byte[] value;

    public Payload() {
    }

    public Payload(byte[] value) {
        setValue(value);
    }

    /**
     * The success flag of buildPayloadByBlock is dropped here. A block of another type therefore
     * yields a payload with a null value that is not initial.
     */
    public Payload(Block block) {
        buildPayloadByBlock(block);
    }

    public boolean buildPayloadByBlock(Block block) {
        return wireDecode(block);
    }

    public byte[] getValue() {
        return this.value;
    }

    public void setValue(byte[] value) {
        this.value = value;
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
            if (value != null) {
                tmplen = encoder.prependByteArray(value, new SizeT(value.length));
                if (tmplen < 0)
                    return -1;
                totalLength += tmplen;
            }
            tmplen = encoder.prependVarNumber(new VlInt(totalLength));
            if (tmplen < 0)
                return -1;
            totalLength += tmplen;
            tmplen = encoder.prependVarNumber(new VlInt(TLV.TlvPayload));
            if (tmplen < 0)
                return -1;
            totalLength += tmplen;
            return totalLength;
        } catch (EncoderException e) {
            throw new ComponentException("Payload.wireEncode: " + e.getMessage());
        }

    }

    @Override
    public boolean wireDecode(Block block) {
        if (!TLV.expectType(block.getType(), new VlInt(TLV.TlvPayload)))
            return false;

        this.setValue(block.getValue());

        return true;
    }
}
