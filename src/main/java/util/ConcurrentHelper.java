/*
 * Runs a callback on a newly started thread and returns at once, without joining the thread or
 * seeing its exceptions.
 */
package util;

public class ConcurrentHelper {
    public static void doConcurrent(CallbackFunction func) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                func.callbackFunction();
            }
        });
        thread.start();
    }
}
