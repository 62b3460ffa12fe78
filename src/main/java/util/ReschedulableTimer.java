/*
 * Keeps at most one pending run of a task on a single daemon thread.
 */
package util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs one task after a delay. reset moves the one pending run to a new delay from now; the task
 * may call reset itself to plan its next run.
 */
public class ReschedulableTimer {
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "ReschedulableTimer");
        thread.setDaemon(true);
        return thread;
    });
    private Runnable task;
    private ScheduledFuture<?> pending;

    public synchronized void schedule(Runnable task, long delayMs) {
        this.task = task;
        reset(delayMs);
    }

    /**
     * schedule must be called first, because until then task is null and scheduling fails. A run
     * that has already started is not interrupted.
     */
    public synchronized void reset(long delayMs) {
        if (pending != null) {
            pending.cancel(false);
        }
        // The new delay counts from now: scheduling at 1000 ms and then resetting to 500 ms after
        // 300 ms runs the task at about 800 ms.
        pending = executor.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }
}
