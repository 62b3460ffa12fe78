/*
 * Stores an ordered set of TLV blocks for the MutableProtectField element and encodes them nested
 * inside it. The direct accessors work on the live ElementContainer, and getBlocks hands out that
 * container itself rather than a separate list. wireDecode discards the current container and
 * adopts the sub-elements parsed from the given block.
 */
package component;

import encoding.Block;
import encoding.BlockException;
import encoding.ElementContainer;
import encoding.Encoder;
import encoding.EncoderException;
import encoding.IEncodingAble;
import encoding.TLV;
import encoding.VlInt;

public class MutableProtectField implements TlvComponentBase, IEncodingAble {

    private ElementContainer blocks;

    public MutableProtectField() {
        this.blocks = new ElementContainer();
    }

    public void addBlock(Block block) {
        blocks.addElement(block);
    }

    /**
     * Index errors from the container surface as a ComponentException, with the method name
     * prefixed.
     */
    public Block getBlock(int index) throws ComponentException {
        try {
            return blocks.getBlock(index);
        } catch (BlockException e) {
            throw new ComponentException("MutableProtectField.getBlock: " + e.getMessage());
        }
    }

    public void clearBlocks() {
        blocks.clear();
    }

    public ElementContainer getBlocks() {
        return blocks;
    }

    public Block getBlockByType(VlInt tlvType) throws ComponentException {
        try {
            return blocks.getBlockByType(tlvType);
        } catch (BlockException e) {
            throw new ComponentException("MutableProtectField.getBlockByType: " + e.getMessage());
        }
    }

    @Override
    public int wireEncode(Encoder encoder) throws ComponentException {
        try {
            if (blocks.length() == 0)
                return 0;
            int totalLength = 0, tmplen;
            // Reverse iteration keeps the stored order on the wire, since every prependBlock
            // places its block ahead of those already written.
            for (int i = blocks.length() - 1; i >= 0; i--) {
                tmplen = encoder.prependBlock(blocks.getBlock(i));
                if (tmplen < 0)
                    return -1;
                totalLength += tmplen;
            }
            // The length covers only the nested blocks: two blocks of 5 and 7 bytes give a length
            // value of 12.
            tmplen = encoder.prependVarNumber(new VlInt(totalLength));
            if (tmplen < 0)
                return -1;
            totalLength += tmplen;
            tmplen = encoder.prependVarNumber(new VlInt(TLV.TlvMutableProtectField));
            if (tmplen < 0)
                return -1;
            totalLength += tmplen;
            return totalLength;
        } catch (EncoderException | BlockException e) {
            throw new ComponentException("MutableProtectField.wireEncode: " + e.getMessage());
        }
    }

    @Override
    public boolean wireDecode(Block block) throws ComponentException {

        if (!TLV.expectType(block.getType(), new VlInt(TLV.TlvMutableProtectField)))
            return false;
        try {
            if (!block.parseSubElements())
                return false;
        } catch (BlockException e) {
            throw new ComponentException("MutableProtectField.wireDecode: " + e.getMessage());
        }

        blocks = block.getSubElements();
        return true;
    }
}
