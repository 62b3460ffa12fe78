/*
 * Shared by the stand-ins in stubs/ (see README): runs a stand-in's loops on daemon threads.
 */
package standin;

import java.util.function.BooleanSupplier;

public final class Daemon {
    public interface Loop {
        void run() throws Exception;
    }

    /** Runs loop on a daemon thread; a failure is printed unless the stand-in has been closed. */
    public static void start(Loop loop, BooleanSupplier running) {
        Thread thread = new Thread(() -> {
            try {
                loop.run();
            } catch (Exception e) {
                if (running.getAsBoolean()) {
                    e.printStackTrace();
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
