/*
 * Keeps an ordered list of IdentifierWrapper objects and lets callers read them by position or by
 * TLV type, or replace one in place.
 */
package component;

import encoding.VlInt;

import java.util.LinkedList;
import java.util.List;

public class IdentifierContainer {
    
    private List<IdentifierWrapper> identifierWrappers;
    
    public IdentifierContainer() { identifierWrappers = new LinkedList<>(); }
 
    public int length() { return identifierWrappers.size(); }
    
    public void clear() { identifierWrappers.clear(); } 
    
    public void addElement(IdentifierWrapper identifierWrapper) { 
        identifierWrappers.add(identifierWrapper); 
    }
    
    public IdentifierWrapper getElement(int index) throws ComponentException {
        if (index >= length()) throw new ComponentException("IdentifierWrappers.getElement: index is out of bound."); 
        return identifierWrappers.get(index);
    }
    
    /**
     * This is a linear scan in which the first wrapper with an equal TLV type wins; when none
     * matches it throws instead of returning null.
     */
    public IdentifierWrapper getElementByType(VlInt vlInt) throws ComponentException { 
        for (int i = 0; i < identifierWrappers.size(); i++)
            if ( identifierWrappers.get(i).getTlvType().isEqual(vlInt) ) return identifierWrappers.get(i);
        throw new ComponentException("IdentifierWrappers.getElementByType: no found the tlvType");
    }
    
    /**
     * An index at or beyond the end is silently ignored, so this method never grows the list.
     */
    public void setElement(int index, IdentifierWrapper wrapper) {
        if (index >= length()) return;
        identifierWrappers.set(index, wrapper);
    }
}
