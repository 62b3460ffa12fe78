/*
 * Wraps a name prefix for a control-parameter set as an outer TLV element whose value is a nested
 * Identifier element. Setting the prefix, directly or by decoding, marks the object as set, and
 * ControlParameters checks that mark before encoding. wireEncode has the Identifier write itself
 * first and then wraps it with length and type. wireDecode parses the outer block's children and
 * decodes the Identifier found among them.
 */
package component;

import encoding.Block;
import encoding.BlockException;
import encoding.Encoder;
import encoding.EncoderException;
import encoding.IEncodingAble;
import encoding.TLV;
import encoding.VlInt;

public class ControlParameterPrefix implements TlvComponentBase, InitialAble, IEncodingAble {

    public ControlParameterPrefix() {
    }

    public ControlParameterPrefix(Identifier prefix) {
        this.setPrefix(prefix);
    }

    /**
     * Null until assigned; wireEncode uses it directly, so encode only after setPrefix or a
     * successful decode, which is what the isInitial check in ControlParameters provides.
     */
    private Identifier prefix;

    public Identifier getPrefix() {
        return prefix;
    }

    public void setPrefix(Identifier prefix) {
        this.prefix = prefix;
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
            tmplen = this.prefix.wireEncode(encoder);
            // tmplen counts every byte the identifier wrote, and that count becomes the outer
            // length, e.g. an identifier of 12 bytes gives a length field of 12.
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

            tmplen = encoder.prependVarNumber(new VlInt(TLV.TlvManagementPrefix));
            if (tmplen < 0) {
                return -1;
            } else {
                totalLength += tmplen;
            }

            return totalLength;
        } catch (EncoderException e) {
            throw new ComponentException("ControlParameterPrefix.wireEncode: " + e.getMessage());
        }
    }

    @Override
    public boolean wireDecode(Block block) throws ComponentException {
        try {
            if (!TLV.expectType(block.getType(), new VlInt(TLV.TlvManagementPrefix))) {
                return false;
            }

            // Children must be parsed before getElement can look up the nested identifier.
            if (!block.parseSubElements()) {
                return false;
            }

            // The prefix is carried as a nested name element of type 101
            Identifier tmpIdentifier = new Identifier();
            if (!tmpIdentifier.wireDecode(block.getElement(new VlInt(TLV.TlvIdentifier)))) {
                return false;
            } else {
                this.setPrefix(tmpIdentifier);
            }

            return true;
        } catch (BlockException e) {
            throw new ComponentException("ControlParameterPrefix.wireDecode: " + e.getMessage());
        }
    }
}
