/*
 * Abstracts running a Runnable, leaving threads and timing to implementations.
 */
package com.tools.iap;

public interface TaskExecutor {
    void execute(Runnable task);
}
