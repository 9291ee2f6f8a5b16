/*
 * Runs a submitted task and then keeps draining the owning SerialExecutor's pending list on the
 * same pool thread, so tasks run one at a time in submission order.
 */
package com.gg.sdk.event.log.x;

import com.gg.sdk.event.log.EventFactory;

class QueuedTask implements Runnable {
    final SerialExecutor owner;
    final Runnable task;

    QueuedTask(SerialExecutor owner, Runnable task) {
        this.owner = owner;
        this.task = task;
    }

    public void run() {
        Runnable task = this.task;

        do {
            try {
                task.run();
            } catch (Throwable t) {
                EventFactory.getDebugLogger().log(String.format("Executed runnable failed: %s", t.getMessage()));
            }
            // The empty check and the clearing of running happen under the queue lock, so
            // execute() either queues onto this drain loop or starts a new one, never both.
            synchronized (owner.queue) {
                if (owner.queue.isEmpty()) {
                    owner.running = false;
                    break;
                }
                task = (Runnable) owner.queue.get(0);
                owner.queue.remove(0);
            }
        } while (true);
    }
}
