/*
 * Checked exception that identity-registry operations throw when a lookup or unlock fails.
 */
package security;

public class IdentifyManagerException extends Exception{
    public IdentifyManagerException(String msg){
        super(msg);
    }
}
