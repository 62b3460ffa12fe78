package component;

import java.util.LinkedList;
import java.util.List;

/**
 * An ordered list of identifier components.
 */
public class IdentifierComponentContainer {
    
    private List<IdentifierComponent> identifierComponents;
    
    // constructors
    
    public IdentifierComponentContainer() { identifierComponents = new LinkedList<>(); }
    
    // methods
    
    public List<IdentifierComponent> getElements() { return identifierComponents; }
    
    public int length() { return identifierComponents.size(); }
    
    public void clear() { identifierComponents.clear(); } 
    
    public void addElement(IdentifierComponent identifierComponent) { identifierComponents.add(identifierComponent); }
    
    public IdentifierComponent getElement(int index) throws ComponentException {
        // Only the upper bound is checked. A negative index reaches List.get, which throws
        // IndexOutOfBoundsException.
        if (index >= length()) throw new ComponentException("IdentifierComponents.getElement: index is out of bound."); 
        return identifierComponents.get(index);
    }
    
    /**
     * Return a identifier components that contains the first "num" components in this identifier components.
     * @param num
     * @return IdentifierComponents when successful, or null if "num" is too large. 
     */
    public IdentifierComponentContainer getPrefix(int num) throws ComponentException {
        // num equal to length() returns all components. The new container shares the component
        // objects.
        if (num > length()) return null;
        IdentifierComponentContainer identifierComponentContainer = new IdentifierComponentContainer();
        for (int i = 0; i < num; i++) identifierComponentContainer.addElement(getElement(i));
        return identifierComponentContainer;
    }
    
    /**
     * Return an identifier components that contains "num" components in this identifier components, starting at ("startIndex").
     * @param startIndex
     * @param num
     * @return IdentifierComponents when successful, or null if "startIndex + num" is too large.  
     */
    public IdentifierComponentContainer getSubIdentifierContainer(int startIndex, int num) throws ComponentException {
        // Covers indices startIndex to startIndex + num - 1. For example, startIndex 1 and num 2
        // take elements 1 and 2.
        if (startIndex + num > length()) return null;
        IdentifierComponentContainer identifierComponentContainer = new IdentifierComponentContainer();
        for (int i = startIndex; i < startIndex+num; i++) identifierComponentContainer.addElement(getElement(i));
        return identifierComponentContainer;
    } 
}
