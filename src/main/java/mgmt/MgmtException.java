/*
 * Checked exception for management errors; every message gets a Mgmt. prefix.
 */
package mgmt;

public class MgmtException extends Exception {

    public MgmtException(String message) {
        super("Mgmt."+message);
    }
}
