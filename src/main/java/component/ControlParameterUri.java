/*
 * Carries a URI string for a control-parameter set as a TLV element whose value is the string's
 * UTF-8 bytes. Assigning the string, directly or by decoding, marks the object as set for
 * ControlParameters. wireEncode writes the bytes, then their length and type, and returns the
 * total added. wireDecode checks the type and turns the whole value back into text.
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

public class ControlParameterUri implements TlvComponentBase, InitialAble, IEncodingAble {

    public ControlParameterUri() {
    }

    public ControlParameterUri(String uri) {
        this.setUri(uri);
    }

    /**
     * Null until assigned; wireEncode calls getBytes on it, so encode only once it is set.
     */
    private String uri;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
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

            // The length field counts bytes, not characters: a URI containing one "é" adds 2 bytes
            // for that character.
            byte[] strBytes = this.uri.getBytes(StandardCharsets.UTF_8);

            // The encoder prepends, so the value goes first, then length and type
            tmplen = encoder.prependByteArray(strBytes, new SizeT(strBytes.length));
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

            tmplen = encoder.prependVarNumber(new VlInt(TLV.TlvManagementUri));
            if (tmplen < 0) {
                return -1;
            } else {
                totalLength += tmplen;
            }

            return totalLength;
        } catch (EncoderException e) {
            throw new ComponentException("ControlParameterUri.wireEncode: " + e.getMessage());
        }
    }

    @Override
    public boolean wireDecode(Block block) throws ComponentException {
        // The type check is the only way this decode fails; no exception of its own is raised
        // here.
        if (!TLV.expectType(block.getType(), new VlInt(TLV.TlvManagementUri))) {
            return false;
        }

        // Any byte content is accepted, because Java's String constructor replaces malformed UTF-8
        // sequences instead of rejecting them.
        this.setUri(new String(block.getValue(), StandardCharsets.UTF_8));

        return true;
    }
}
