/*
 * Handles tasks the thread pool refuses by writing a debug log line with the task's string form
 * and the pool name, instead of throwing to the submitter.
 */
package com.gg.sdk.event.log.x;

import com.gg.sdk.event.log.EventFactory;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

class RejectionLogger implements RejectedExecutionHandler {
    final String poolName;

    RejectionLogger(SerialExecutor executor, String name) {
        poolName = name;
    }

    public void rejectedExecution(Runnable r, ThreadPoolExecutor threadPoolExecutor) {
        EventFactory.getDebugLogger().log(String.format("Runnable <%s> rejected with <%s>", r.toString(), poolName));
    }
}
