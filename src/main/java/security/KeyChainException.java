/*
 * Checked exception raised by key chain signing, unlocking and setup.
 */
package security;

public class KeyChainException extends Exception {
    public KeyChainException(String msg){
        super(msg);
    }
}
