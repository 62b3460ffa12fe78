/*
 * Checked exception carrying a message; SM2Exception extends it for SM2 key errors.
 */
package milerex.crypto;

public class AsymKeyException extends Exception {
    public AsymKeyException(String msg) {
        super(msg);
    }
}
