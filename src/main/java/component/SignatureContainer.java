/*
 * Keeps an ordered, growable list of Signature objects backed by a LinkedList, so index access
 * walks the list. A lookup at or past the end throws ComponentException, while setElement reports
 * the same case by returning false.
 */
package component;

import java.util.LinkedList;
import java.util.List;

public class SignatureContainer {
    private List<Signature> signatures;

    public SignatureContainer() {
        signatures = new LinkedList<Signature>();
    }

    public int length() {
        return signatures.size();
    }

    public void clear() {
        signatures.clear();
    }

    public void addElement(Signature signature) {
        signatures.add(signature);
    }

    public Signature getElement(int index) throws ComponentException {
        if (index >= this.length()) {
            throw new ComponentException("Signatures.getElement: index is out of bound.");
        }
        return signatures.get(index);
    }

    /**
     * Replaces only an existing slot and never grows the list; addElement is the way to add
     * entries.
     */
    public boolean setElement(int index, Signature signature) {
        if (index >= this.length()) {
            return false;
        }
        signatures.set(index, signature);
        return true;
    }
}
