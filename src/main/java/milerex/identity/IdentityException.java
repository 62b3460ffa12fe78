/*
 * Checked exception that Identity throws when an operation lacks a key or its input data.
 */
package milerex.identity;

/**
 * identity对象异常
 */
public class IdentityException extends Exception{
    public IdentityException(String msg) {
        super(msg);
    }
}
