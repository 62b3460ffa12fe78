/*
 * Single no-argument callback that ConcurrentHelper runs on its own thread.
 */
package util;

public interface CallbackFunction {
    void callbackFunction();
}
