/*
 * Pairs a caller-chosen TLV type with a string and encodes it as that type, a length and the
 * string's UTF-8 bytes. wireEncode prepends the value, then the length, then the type, so the
 * finished block reads type-length-value, and it returns the bytes written. wireDecode takes both
 * the type and the text from a block without checking the type. Setting the value, directly or by
 * decoding, marks the object initial; setting the type does not.
 */
package component;

import encoding.Block;
import encoding.Encoder;
import encoding.EncoderException;
import encoding.IEncodingAble;
import encoding.SizeT;
import encoding.VlInt;

import java.nio.charset.StandardCharsets;

public class CommonString implements TlvComponentBase, InitialAble, IEncodingAble {

    /**
     * Type and value stay null until set, and wireEncode dereferences both.
     */
    public CommonString() {}

    public CommonString(VlInt tlvType, String str) {
        setTlvType(tlvType);
        setValue(str);
    }

    /**
     * tlvType.
     */
    private VlInt tlvType;

    public VlInt getTlvType() {
        return tlvType;
    }

    /**
     * Does not mark the object initial.
     */
    public void setTlvType(VlInt tlvType) {
        this.tlvType = tlvType;
    }

    // <editor-fold desc="value register/getter">
    /**
     * value.
     */
    private String value;

    /**
     * @return String
     */
    public
    String
    getValue() {
        return value;
    }

    public
    void
    setValue(String value) {
        this.value = value;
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

    @Override
    public
    int
    wireEncode(Encoder encoder) throws ComponentException {
        try {
            int totalLength = 0, tmplen;

            {
                // The length counts UTF-8 bytes, not chars: "é" is one char but two bytes.
                byte[] valueBytes = value.getBytes(StandardCharsets.UTF_8);
                tmplen = encoder.prependByteArray(valueBytes, new SizeT(valueBytes.length));
                if (tmplen < 0) return -1;
                totalLength += tmplen;

                // totalLength holds only the value bytes here, so it is exactly the length field.
                tmplen = encoder.prependVarNumber(new VlInt(totalLength));
                if (tmplen < 0) return -1;
                totalLength += tmplen;

                tmplen = encoder.prependVarNumber(tlvType);
                if (tmplen < 0) return -1;
                totalLength += tmplen;
            }

            // For example, a 3-byte string whose type and length encode in one byte each returns
            // 5.
            return totalLength;
        } catch (EncoderException e) {
            throw new ComponentException("String.wireEncode: " + e.getMessage());
        }
    }

    @Override
    public
    boolean
    wireDecode(Block block) {

        // Any block type is accepted and copied, and the method always returns true.
        tlvType = block.getType();

        // Bytes are read as UTF-8, and setValue marks the object initial.
        setValue(new String(block.getValue(), StandardCharsets.UTF_8));

        return true;
    }
}
