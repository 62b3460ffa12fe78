/*
 * Checked exception for SM2 key errors, which can be caught as AsymKeyException.
 */
package milerex.crypto.sm2;

import milerex.crypto.AsymKeyException;

public class SM2Exception extends AsymKeyException {
    public SM2Exception(String msg) {
        super(msg);
    }
}
