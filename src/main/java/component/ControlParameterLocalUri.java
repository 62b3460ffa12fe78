/*
 * Holds a string and encodes it as a TLV of type TLV.TlvManagementLocalUri with the string's UTF-8
 * bytes as value. wireEncode prepends the bytes, their count and the type, in that order, so the
 * block reads type-length-value, and returns the total written or -1 if any prepend reports a
 * negative size. wireDecode checks the type and turns the whole value back into a string with the
 * same charset. Setting the string, directly or by decoding, marks the object initial.
 */
package component;

import encoding.Block;
import encoding.Encoder;
import encoding.EncoderException;
import encoding.IEncodingAble;
import encoding.SizeT;
import encoding.TLV;
import encoding.VlInt;

import java.nio.charset.StandardCharsets;

public class ControlParameterLocalUri implements TlvComponentBase, InitialAble, IEncodingAble {

    /**
     * localUri stays null and the object not initial until set or decoded; wireEncode dereferences
     * localUri.
     */
    public ControlParameterLocalUri() {}

    public ControlParameterLocalUri(String localUri) {
        setLocalUri(localUri);
    }

    // <editor-fold desc="localUri register/getter">
    /**
     * localUri.
     */
    private String localUri;

    /**
     * @return String
     */
    public
    String
    getLocalUri() {
        return localUri;
    }

    public
    void
    setLocalUri(String localUri) {
        this.localUri = localUri;
        // Any string, including an empty one, marks the object initial.
        doInitial();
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
     * @return boolean
     */
    @Override
    public
    boolean
    isInitial() {
        return initial;
    }
    // </editor-fold>

    /**
     * Encode ControlParameterLocalUri as Tlv-block.type = 0xe6.
     */
    @Override
    public
    int
    wireEncode(Encoder encoder) throws ComponentException {
        try {
            int totalLength = 0, tmplen;

            {
                // The length counts bytes, not chars: "é" adds 2, not 1.
                byte[] strBytes = localUri.getBytes(StandardCharsets.UTF_8);
                tmplen = encoder.prependByteArray(strBytes, new SizeT(strBytes.length));
                if (tmplen < 0) return -1;
                totalLength += tmplen;

                // totalLength holds only the string bytes here, so it is exactly the length field.
                tmplen = encoder.prependVarNumber(new VlInt(totalLength));
                if (tmplen < 0) return -1;
                totalLength += tmplen;

                // Type goes in last so it leads the block.
                tmplen = encoder.prependVarNumber(new VlInt(TLV.TlvManagementLocalUri));
                if (tmplen < 0) return -1;
                totalLength += tmplen;
            }

            // For example, a 5-byte string with one-byte length and type returns 7.
            return totalLength;
        } catch (EncoderException e) {
            // The encoder's message is rewrapped behind this class name.
            throw new ComponentException("ControlParameterLocalUri.wireEncode: " + e.getMessage());
        }
    }

    @Override
    public
    boolean
    wireDecode(Block block) throws ComponentException {

        // Wrong type: returns false and localUri keeps its old value.
        if (!TLV.expectType(block.getType(), new VlInt(TLV.TlvManagementLocalUri))) return false;

        // All value bytes are decoded as UTF-8. Nothing here throws, so a matching type always
        // returns true.
        setLocalUri(new String(block.getValue(), StandardCharsets.UTF_8));

        return true;
    }
}
