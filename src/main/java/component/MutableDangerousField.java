/*
 * Keeps an ordered list of arbitrary TLV blocks and wraps them in one MutableDangerousField
 * element. The accessors act directly on the held ElementContainer. getBlocks returns that same
 * container, so changes made through it show up in the next encoding. Decoding replaces the whole
 * container with the parsed sub-elements of the incoming block.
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

public class MutableDangerousField implements TlvComponentBase, IEncodingAble {

    /**
     * Replaced, not merged, by wireDecode, so blocks added before decoding are dropped.
     */
    private ElementContainer blocks;

    public MutableDangerousField() {
        this.blocks = new ElementContainer();
    }

    public void addBlock(Block block) {
        blocks.addElement(block);
    }

    public Block getBlock(int index) throws ComponentException {
        try {
            return blocks.getBlock(index);
        } catch (BlockException e) {
            throw new ComponentException("MutableDangerousField.getBlock: " + e.getMessage());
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
            throw new ComponentException("MutableDangerousField.getBlockByType: " + e.getMessage());
        }
    }

    @Override
    public int wireEncode(Encoder encoder) throws ComponentException {

        try {
            if (blocks.length() == 0)
                return 0;
            int totalLength = 0, tmplen;
            // Walks from the last block to the first because each prepend lands in front of the
            // previous one. Blocks A, B, C are prepended as C, B, A and end up on the wire as A,
            // B, C.
            for (int i = blocks.length() - 1; i >= 0; i--) {
                tmplen = encoder.prependBlock(blocks.getBlock(i));
                if (tmplen < 0)
                    return -1;
                totalLength += tmplen;
            }
            // The length counts only the nested blocks; the bytes of this prefix and of the type
            // are added afterwards.
            tmplen = encoder.prependVarNumber(new VlInt(totalLength));
            if (tmplen < 0)
                return -1;
            totalLength += tmplen;
            tmplen = encoder.prependVarNumber(new VlInt(TLV.TlvMutableDangerousField));
            if (tmplen < 0)
                return -1;
            totalLength += tmplen;
            return totalLength;
        } catch (EncoderException | BlockException e) {
            throw new ComponentException("MutableDangerousField.wireEncode: " + e.getMessage());
        }
    }

    @Override
    public boolean wireDecode(Block block) throws ComponentException {
        if (!TLV.expectType(block.getType(), new VlInt(TLV.TlvMutableDangerousField)))
            return false;
        try {
            if (!block.parseSubElements())
                return false;
        } catch (BlockException e) {
            throw new ComponentException("MutableDangerousField.wireDecode: " + e.getMessage());
        }

        blocks = block.getSubElements();
        return true;
    }
}
