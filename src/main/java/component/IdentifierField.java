/*
 * Groups several IdentifierWrapper entries into one TLV field of type TlvIdentifierField. Encoding
 * prepends each wrapper from last to first, then the total length and the type, returning the byte
 * count or -1 when a step fails or the field is empty. Decoding checks the type, parses the
 * sub-elements and turns each one into a wrapper, then swaps in the new container only when every
 * wrapper is valid.
 */
package component;

import encoding.Block;
import encoding.BlockException;
import encoding.Encoder;
import encoding.EncoderException;
import encoding.IEncodingAble;
import encoding.TLV;
import encoding.VlInt;

public class IdentifierField implements TlvComponentBase, IEncodingAble {
    
    private IdentifierContainer identifiers = new IdentifierContainer();
    
    public void addIdentifier(IdentifierWrapper wrapper) { identifiers.addElement(wrapper); }
    
    public IdentifierWrapper getIdentifierByType(VlInt tlvType) throws ComponentException { return identifiers.getElementByType(tlvType); }
    
    public IdentifierWrapper getIdentifier(int index) throws ComponentException { return identifiers.getElement(index); }
    
    public void setIdentifier(int index, IdentifierWrapper wrapper) { identifiers.setElement(index, wrapper); }
    
    public void clearIdentifiers() { identifiers.clear(); }

    public IdentifierContainer getIdentifiers() { return this.identifiers; }

    @Override
    public int wireEncode(Encoder encoder) throws ComponentException {
        int totalLength = 0;
        int tmpLen;
        
        try {
            // A field with no identifiers encodes nothing and reports -1.
            if (identifiers.length() <= 0) return -1;
            // The encoder prepends, so iterating in reverse leaves wrapper 0 first in the buffer.
            for (int i = identifiers.length() - 1; i >= 0; i--) {
                tmpLen = identifiers.getElement(i).wireEncode(encoder);
                if (tmpLen < 0) return -1;
                totalLength += tmpLen;
            }

            tmpLen = encoder.prependVarNumber(new VlInt(totalLength));
            if ( tmpLen < 0) return -1;
            totalLength += tmpLen; 
            // The size of the type field is added to the total only after this try block.
            try {tmpLen = encoder.prependVarNumber(new VlInt(TLV.TlvIdentifierField));
            } catch (EncoderException e) { throw new ComponentException("IdentifierField.wireEncode: " + e.getMessage()); }
            if (tmpLen < 0) return -1;
        } catch (EncoderException e) { throw new ComponentException("IdentifierField.wireEncode: " + e.getMessage()); }
            
        totalLength += tmpLen;
        return totalLength;
    }

    @Override
    public boolean wireDecode(Block block) throws ComponentException {
        try {
        if (TLV.expectType(block.getType(), new VlInt(TLV.TlvIdentifierField)) == false) return false;
        if (block.parseSubElements() == false) return false;

        // The wrappers are collected in a fresh container, and this.identifiers is replaced only
        // after all of them pass isValid, so a failed decode keeps the previous identifiers.
        IdentifierContainer identifierContainer = new IdentifierContainer();
        IdentifierWrapper newWrapper;
        int len = block.getSubElements().length();
        for (int i = 0; i < len; i++) {
            newWrapper = new IdentifierWrapper(block.getSubElements().getBlock(i));
            if (!newWrapper.isValid()) return false;
            identifierContainer.addElement(newWrapper);
        }
        this.identifiers = identifierContainer;
        return true;
        } catch (BlockException e) { throw new ComponentException("IdentifierField.wireDecode: " + e.getMessage()); }
    }

}
