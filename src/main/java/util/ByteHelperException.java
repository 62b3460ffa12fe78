/*
 * Checked exception that ByteHelper raises for out-of-range offsets or lengths.
 */
package util;

/**
 *  自定异常：获取字节出现异常
 */
public class ByteHelperException extends Exception {
    public ByteHelperException(String msg) {
        super(msg);
    }
}
