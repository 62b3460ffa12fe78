/*
 * Keeps a block's children as an ordered list in insertion order, and allows several children with
 * the same type. Block reads and changes its sub-elements only through this class.
 */
package encoding;

import java.util.LinkedList;
import java.util.List;

public class ElementContainer {
    private List<Block> elementContainer =new LinkedList<>();

    /**
     * Returns the live list. removeElements later replaces that list rather than editing it.
     */
    public List<Block> getElements(){
        return this.elementContainer;
    }

    public int length(){
        return this.elementContainer.size();
    }

    public void clear(){
        this.elementContainer.clear();
    }

    public void addElement(Block block){
        this.elementContainer.add(block);
    }


    /**
     * Builds a new list of the blocks whose type differs, keeping their order, and swaps it in.
     */
    public void removeElements(VlInt tlvType){
        List<Block> elementContainer=new LinkedList<>();

        for (Block block:this.elementContainer){
            if(!block.getType().isEqual(tlvType)){
                elementContainer.add(block);
            }
        }
        this.elementContainer=elementContainer;
    }

    /**
     * The first match wins. A missing type returns null, as the packet decoders expect.
     */
    public Block getBlockByType(VlInt tlvType) throws BlockException {
        for (Block block:elementContainer){
            if(block.getType().isEqual(tlvType)){
                return block;
            }
        }
        return null;
    }

    /**
     * Only the upper bound is checked here; a negative index reaches List.get, which throws
     * IndexOutOfBoundsException.
     */
    public Block getBlock(int index) throws BlockException{
        if(index>=length()){
            throw new BlockException("Blocks.getBlock: index is out of bound.");
        }
        return elementContainer.get(index);
    }
}
