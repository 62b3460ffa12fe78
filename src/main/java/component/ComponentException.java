/*
 * Checked exception for component encode and decode errors; messages get the prefix "Component-".
 */
package component;

public class ComponentException extends Exception {
    public ComponentException(String msg) {
        super("Component-" + msg);
    }
}
