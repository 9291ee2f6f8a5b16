/*
 * Logs the thread name and error message of any uncaught exception through the SDK debug logger;
 * the factory argument is accepted but not kept.
 */
package com.gg.sdk.event.log.x;

import com.gg.sdk.event.log.EventFactory;

class ThreadExceptionLogger implements Thread.UncaughtExceptionHandler {

    ThreadExceptionLogger(NamedThreadFactory factory) {

    }

    public void uncaughtException(Thread t, Throwable e) {
        EventFactory.getDebugLogger().log(String.format("Thread <%s> with error <%s>", t.getName(), e.getMessage()));
    }
}
