/*
 * Checked exception for logging failures; each message gets the prefix "Logger-".
 */
package common;

public class LoggerException extends Exception{
    public LoggerException(String msg) {
        super("Logger-" + msg);
    }
}
