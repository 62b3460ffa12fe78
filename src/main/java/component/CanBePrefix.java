/*
 * Holds a boolean flag and writes it as a TLV with no value bytes. A set flag becomes the type
 * followed by a zero length, and an unset flag writes nothing. Encoding prepends to the encoder,
 * so the length goes in before the type, and the sizes each prepend returns are summed. Decoding
 * sets the flag from the mere presence of a block with the expected type. Setting or decoding the
 * flag marks the object initial.
 */
package component;

import encoding.Block;
import encoding.Encoder;
import encoding.EncoderException;
import encoding.IEncodingAble;
import encoding.TLV;
import encoding.VlInt;

/**
 * CanBePrefix element, encoded as an empty TLV of type 205 when set.
 */
public class CanBePrefix implements TlvComponentBase, InitialAble, IEncodingAble {

    /**
     * Flag false and not initial until the setter or wireDecode runs.
     */
    public CanBePrefix() {}

    public CanBePrefix(boolean canBePrefix) {
        setCanBePrefix(canBePrefix);
    }

    // <editor-fold desc="canBePrefix register/getter">
    /**
     * canBePrefix.
     */
    private boolean canBePrefix;

    public
    void
    setCanBePrefix(boolean canBePrefix) {
        this.canBePrefix = canBePrefix;
        // Marks the object initial even when the flag is set to false.
        doInitial();
    }

    /**
     * @return boolean
     */
    public
    boolean
    getCanBePrefix() {
        return canBePrefix;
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
     *
     * @return boolean
     */
    @Override
    public
    boolean
    isInitial() {
        return initial;
    }

    // </editor-fold>

    @Override
    public
    int
    wireEncode(Encoder encoder) throws ComponentException {
        try {

            // Unset flag: nothing is written and 0 is returned.
            if (! canBePrefix) return 0;

            // totalLength is still 0 after the empty value, so the length field written next
            // encodes 0.
            int totalLength = 0, tmplen = 0;

            // CanBePrefix
            {
                // Value
                { /* Nothing */ }

                // total-length
                tmplen = encoder.prependVarNumber(new VlInt(totalLength));
                // Any negative size from the encoder aborts the whole encode with -1.
                if (tmplen < 0) return -1;
                totalLength += tmplen;

                // type
                tmplen = encoder.prependVarNumber(new VlInt(TLV.TlvCanBePrefix));
                // The type is prepended last so it ends up first in the block.
                if (tmplen < 0) return -1;
                totalLength += tmplen;
            }

            // The size of the zero length field plus the size of the type number; for example, 2
            // if each takes one byte.
            return totalLength;
        } catch (EncoderException e) {
            // Encoder failures are rewrapped with the class name, and ComponentException adds its
            // own prefix.
            throw new ComponentException("CanBePrefix.wireEncode: " + e.getMessage());
        }
    }

    @Override
    public
    boolean
    wireDecode(Block block) {
        // Only the type is checked; any length or value bytes in the block are ignored.
        if (!TLV.expectType(block.getType(), new VlInt(TLV.TlvCanBePrefix))) return false;

        // A block's presence means true; decoding never sets the flag to false.
        canBePrefix = true;
        doInitial();

        return true;
    }
}
