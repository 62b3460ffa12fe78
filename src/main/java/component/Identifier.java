/*
 * Holds a name-like identifier as an ordered list of IdentifierComponent objects and converts it
 * to and from TLV wire form and "/"-separated strings. A string, a TLV block or an existing
 * container can be the input; each path fills the one shared components container, and the string
 * and container paths both finish in buildIdentifierByComponents. wireEncode prepends the
 * components from last to first, then the length and the type, so the encoder's buffer reads type,
 * length and components in order. The append methods add single components built from control
 * parameters, version numbers or fragment numbers.
 */
package component;

import encoding.Block;
import encoding.BlockException;
import encoding.ElementContainer;
import encoding.Encoder;
import encoding.EncoderException;
import encoding.IEncodingAble;
import encoding.SelfEncodingBase;
import encoding.TLV;
import encoding.VlInt;

import mgmt.MgmtException;

import packet.PacketException;

public class Identifier implements TlvComponentBase, IEncodingAble {

    // data members
    
    private IdentifierComponentContainer components;
    
    // constructors

    public Identifier() { components = new IdentifierComponentContainer(); }
    
    /**
     * If the block fails the builder's checks, the identifier keeps the empty container created
     * just above rather than throwing.
     */
    public Identifier(Block block) throws ComponentException { 
        components = new IdentifierComponentContainer();
        buildIdentifierByBlock(block);
    }
    
    /**
     * The builder returns false for an empty string or one without a leading "/", and the
     * constructor turns that into an exception.
     */
    public Identifier(String identifierString) throws ComponentException {
        components = new IdentifierComponentContainer();        
        if ( !buildIdentifierByString(identifierString) )
            throw new ComponentException("Identifier(String): identifierString does not starts with \"/\". ");            
    }
    
    /**
     * The container's components are added by reference; an empty container leaves this identifier
     * with no components.
     */
    public Identifier(IdentifierComponentContainer container) throws ComponentException { 
        components = new IdentifierComponentContainer();
        buildIdentifierByComponents(container); 
    }
    
    // builders
    
    public boolean buildIdentifierByBlock(Block block) throws ComponentException {
        try {
            // The block must yield at least one sub-element here; wireDecode then checks the type
            // and parses the sub-elements again itself.
            if (block.parseSubElements() == false) return false;
        }
        catch (BlockException e) { throw new ComponentException("Identifier.buildIdentifierByBlock: " + e.getMessage()); }
        if (block.getSubElements().length() < 1) return false;
        return wireDecode(block);
    }
    
    public boolean buildIdentifierByString(String identifierString) throws ComponentException {
        try {
            if ( identifierString.length() <= 0 || !identifierString.startsWith("/") ) return false;
            // The bare root string becomes a single "/" component, the same result the general
            // path below would give.
            if (identifierString.equals("/")) {
                // This local shadows the field, so the field changes only through
                // buildIdentifierByComponents, which clears it before copying.
                IdentifierComponentContainer components = new IdentifierComponentContainer();
                components.addElement(new IdentifierComponent("/"));
                return buildIdentifierByComponents(components);
            }
            
            // the string contains at least two chars "/" and another
            String[] componentStrings = identifierString.split("/");
            IdentifierComponentContainer components = new IdentifierComponentContainer();
            
            components.addElement(new IdentifierComponent("/"));
            for (int i = 1; i < componentStrings.length; i++)
                components.addElement(new IdentifierComponent(componentStrings[i]));
            return buildIdentifierByComponents(components);                        
        } catch (ComponentException e) { throw new ComponentException("Identifier.buildIdentifierByString: " + e.getMessage()); }
    }
    
    /**
     * An empty container returns false and leaves the current components untouched; otherwise they
     * are replaced by the same component objects, not copies.
     */
    public boolean buildIdentifierByComponents(IdentifierComponentContainer container) throws ComponentException {
        if (container.length() <= 0) return false;
        components.clear();
        for (int i = 0; i < container.length(); i++)
            components.addElement(container.getElement(i));
        return true;
    }
    
    // methods
    
    @Override
    public int wireEncode(Encoder encoder) throws ComponentException {  
        
        try {
            int totalLength = 0;
            // The encoder prepends, so walking from the last component to the first leaves
            // component 0 first in the buffer; any negative size aborts with -1.
            for (int i = components.length() - 1; i >= 0; i--) {
                int tmpLen = components.getElement(i).wireEncode(encoder);
                if (tmpLen < 0) return -1;
                totalLength += tmpLen;
            }

            // The length field covers only the component bytes summed above; the type is prepended
            // in front of it, and the returned total counts all three parts.
            int tmpLen = encoder.prependVarNumber(new VlInt(totalLength));
            if (tmpLen < 0) return -1;
            totalLength += tmpLen;

            tmpLen = encoder.prependVarNumber(new VlInt(TLV.TlvIdentifier));
            if (tmpLen < 0) return -1;
            totalLength += tmpLen;

            return totalLength;
        } catch (EncoderException e) { throw new ComponentException("Identifier.wireEncode: " + e.getMessage()); }
    }
    
    @Override
    public boolean wireDecode(Block block) throws ComponentException {
        
        try {
            // A wrong type returns false before the clear, so the existing components survive. A
            // sub-block that fails inside the IdentifierComponent constructor throws from the
            // loop, leaving only the components added so far.
            if (TLV.expectType(block.getType(), new VlInt(TLV.TlvIdentifier)) == false) return false; // block type is not Identifier
            if (block.parseSubElements() == false) return false;
            components.clear();

            // the identifier's subblocks are the components of this identifier
            ElementContainer elementContainer = block.getSubElements();
            for (int i = 0; i < elementContainer.length(); i++) 
                components.addElement(new IdentifierComponent(elementContainer.getBlock(i)));
            return true;
        } catch (BlockException e) { throw new ComponentException("Identifier.wireDecode: " + e.getMessage()); } 
    }
    
    /**
     * Every component, including the root "/" component, is preceded by a "/" and written in its
     * escaped form.
     */
    public String toUri() throws ComponentException {   
        String res = "";
        for (int i = 0; i < components.length(); i++)
            res = res + "/" + components.getElement(i).toUri();
        return res;
    }
    
    /**
     * Components are joined by "/", unescaped, so "/a/b" gives back "/a/b" (the root "/" component
     * is written once).
     */
    public String toUriTemp() throws ComponentException {   
        String res = "";
        for (int i = 0; i < components.length(); i++)
            res = res + (res.endsWith("/") || res.isEmpty() ? "" : "/") + components.getElement(i).toUriTemp();
        return res;
    }
    
    /**
     * print debug info
     * @return the object string 
     */
    @Override
    public String toString() {
        // Each part shows the component's marker number before its value; null is returned if a
        // component lookup throws.
        try {
            String res = "";
            for ( int i = 0; i < components.length(); i++ )
                res = res + "/" + components.getElement(i).toString();
            return res;
        } catch (ComponentException e) { return null; }
    }
    
    public boolean empty() { return (components.length() == 0); }

    public int size() { return components.length(); }

    public IdentifierComponent get(int index) throws ComponentException { return components.getElement(index); }

    public IdentifierComponentContainer getComponents() { return components; }

    /**
     * The prefix container holds the same component objects as this identifier, so the new
     * Identifier shares them.
     */
    public Identifier getPrefix(int num) throws ComponentException { return new Identifier(components.getPrefix(num)); }

    public Identifier getSubIdentifier(int startIndex, int num) throws ComponentException { return new Identifier(components.getSubIdentifierContainer(startIndex, num)); }

    public boolean isValid() { return (components.length() > 0); }

    public void append(IdentifierComponent component) { components.addElement(component); } 
    
    /**
     * The parameters are self-encoded to TLV bytes, and those raw bytes become one byte-array
     * component (marker 0x02). A null or empty encoding returns false and appends nothing; every
     * listed exception type is rethrown as ComponentException.
     */
    public boolean appendCommandParameters(mgmt.ControlParameters parameters) throws ComponentException {
        try {
            byte[] buffer = new SelfEncodingBase().selfWireEncode(parameters).getRaw();            
            if (buffer == null || buffer.length <= 0) return false;
            append(new IdentifierComponent(buffer));
            return true;
        } 
        catch (EncoderException | BlockException | ComponentException | PacketException | MgmtException e) { 
            throw new ComponentException("Identifier.appendCommandParameters: " + e.getMessage());
        }
    }
    
    /**
     * This returns true in every case; the component carries marker 0x03 followed by the integer
     * bytes.
     */
    public boolean appendVersionNumber(long versionNumber) {                
        IdentifierComponent identifierComponent = new IdentifierComponent();
        identifierComponent.buildVersionNumberIdentifierComponent(versionNumber);
        append(identifierComponent);
        return true;
    }
    
    public boolean appendFragmentNumber(long fragmentNumber) {      
        IdentifierComponent identifierComponent = new IdentifierComponent();
        identifierComponent.buildFragmentNumberIdentifierComponent(fragmentNumber);
        append(identifierComponent);
        return true;
    }

}
