/*
 * Runs tasks one after another in submission order on a growable thread pool: the first task
 * starts a QueuedTask, and later tasks wait in the shared list until that task drains them.
 */
package com.gg.sdk.event.log.x;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SerialExecutor {

    List queue = new ArrayList();
    boolean running = false;
    private ThreadPoolExecutor executor;

    public void execute(Runnable r) {
        synchronized (queue) {
            if (!running) {
                running = true;
                executor.submit(new QueuedTask(this, r));
            } else {
                queue.add(r);
            }
        }
    }

    public SerialExecutor(String name) {
        // Core size zero with a SynchronousQueue means each submit gets an idle thread or a new
        // one, and idle threads exit after sixty seconds.
        executor = new ThreadPoolExecutor(
                0,
                Integer.MAX_VALUE,
                60L,
                TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),
                new NamedThreadFactory(name),
                new RejectionLogger(this, name));
    }
}
