/*
 * Groups a MutableProtectField and a MutableDangerousField under one MutableField element. Both
 * children are public fields created empty, so callers fill them directly before encoding.
 * Encoding prepends the dangerous part first, so the protect part comes first on the wire.
 * Decoding sends each sub-block to the child with the matching type.
 */
package component;

import encoding.Block;
import encoding.BlockException;
import encoding.Encoder;
import encoding.EncoderException;
import encoding.IEncodingAble;
import encoding.TLV;
import encoding.VlInt;

public class MutableField implements TlvComponentBase, IEncodingAble {

    public MutableProtectField mutableProtectField = new MutableProtectField();
    public MutableDangerousField mutableDangerousField = new MutableDangerousField();

    public MutableField() {
    }

    @Override
    public int wireEncode(Encoder encoder) throws ComponentException {
        try {
            int totalLength = 0, tmplen;
            tmplen = mutableDangerousField.wireEncode(encoder);
            if (tmplen < 0)
                return -1;
            totalLength += tmplen;

            tmplen = mutableProtectField.wireEncode(encoder);
            if (tmplen < 0)
                return -1;
            totalLength += tmplen;
            if (totalLength < 0)
                return -1;
            tmplen = encoder.prependVarNumber(new VlInt(totalLength));
            if (tmplen < 0)
                return -1;
            totalLength += tmplen;
            tmplen = encoder.prependVarNumber(new VlInt(TLV.TlvMutableField));
            if (tmplen < 0)
                return -1;
            totalLength += tmplen;
            return totalLength;

        } catch (EncoderException e) {
            throw new ComponentException("MutableField.wireEncode: " + e.getMessage());
        }
    }

    @Override
    public boolean wireDecode(Block block) throws ComponentException {
        try {
            if (!TLV.expectType(block.getType(), new VlInt(TLV.TlvMutableField)))
                return false;
            if (!block.parseSubElements())
                return false;
            for (int i = 0; i < block.getSubElements().length(); i++) {
                Block subBlock = block.getSubElements().getBlock(i);
                if (subBlock.getType().isEqual(TLV.TlvMutableProtectField)) {
                    if (!mutableProtectField.wireDecode(subBlock))
                        return false;
                } else if (subBlock.getType().isEqual(TLV.TlvMutableDangerousField)) {
                    if (!mutableDangerousField.wireDecode(subBlock))
                        return false;
                } else
                    return false;
            }
            return true;
        } catch (BlockException e) {
            throw new ComponentException("MutableField.wireDecode: " + e.getMessage());
        }
    }
}
