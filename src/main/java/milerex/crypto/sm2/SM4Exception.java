/*
 * Checked exception with a message; its constructor is package-private, so only code in this
 * package can create it.
 */
package milerex.crypto.sm2;

public class SM4Exception extends Exception {
    SM4Exception(String msg){
        super(msg);
    }
}
