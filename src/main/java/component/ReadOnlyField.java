/*
 * Holds a list of TLV blocks under one ReadOnlyField element, with the same add, get, clear and
 * lookup operations as the other block-list fields. The accessors use the stored ElementContainer
 * directly, and getBlocks returns it. Encoding nests the blocks in their stored order, and
 * decoding replaces the container with the parsed sub-elements.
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

public class ReadOnlyField implements TlvComponentBase, IEncodingAble {

    private ElementContainer blocks;

    public ReadOnlyField() {
        this.blocks = new ElementContainer();
    }

    public void addBlock(Block block) {
        blocks.addElement(block);
    }

    public Block getBlock(int index) throws ComponentException {
        try {
            return blocks.getBlock(index);
        } catch (BlockException e) {
            throw new ComponentException("ReadOnlyField.getBlock: " + e.getMessage());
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
            throw new ComponentException("ReadOnlyField.getBlockType: " + e.getMessage());
        }
    }

    @Override
    public int wireEncode(Encoder encoder) throws ComponentException {
        try {
            if (blocks.length() == 0)
                return 0;
            int totalLength = 0, tmplen;
            for (int i = blocks.length() - 1; i >= 0; i--) {
                tmplen = encoder.prependBlock(blocks.getBlock(i));
                if (tmplen < 0)
                    return -1;
                totalLength += tmplen;
            }
            // The length value is the sum of the block sizes only; for example, blocks of 4 and 6
            // bytes give 10.
            tmplen = encoder.prependVarNumber(new VlInt(totalLength));
            if (tmplen < 0)
                return -1;
            totalLength += tmplen;
            tmplen = encoder.prependVarNumber(new VlInt(TLV.TlvReadOnlyField));
            if (tmplen < 0)
                return -1;
            totalLength += tmplen;
            return totalLength;
        } catch (EncoderException | BlockException e) {
            throw new ComponentException("ReadOnlyField.wireEncode: " + e.getMessage());
        }
    }

    @Override
    public boolean wireDecode(Block block) throws ComponentException {
        try {
            if (!TLV.expectType(block.getType(), new VlInt(TLV.TlvReadOnlyField)))
                return false;
            if (!block.parseSubElements())
                return false;
            this.blocks = block.getSubElements();
            return true;
        } catch (BlockException e) {
            throw new ComponentException("ReadOnlyField.wireDecode: " + e.getMessage());
        }
    }
}
