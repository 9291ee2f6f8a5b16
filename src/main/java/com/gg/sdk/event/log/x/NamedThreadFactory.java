/*
 * Wraps the default thread factory so each pool thread runs one step below maximum priority, takes
 * a prefixed name ending in the given suffix, and logs uncaught exceptions.
 */
package com.gg.sdk.event.log.x;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {
    private String suffix;

    public NamedThreadFactory(String suffix) {
        this.suffix = suffix;
    }

    public Thread newThread(Runnable r) {
        Thread t = Executors.defaultThreadFactory().newThread(r);
        t.setPriority(Thread.MAX_PRIORITY - 1);
        t.setName("GGEventLogSDK" + t.getName() + "-" + suffix);
        t.setUncaughtExceptionHandler(new ThreadExceptionLogger(this));
        return t;
    }
}
