/*
 * Executor task that appends an event to the queue's pending list, without notifying any listener
 * or starting a send.
 */
package com.gg.sdk.event.log;

class AddToQueueRunnable implements Runnable {

    final EventQueue queue;
    final LogEvent event;

    AddToQueueRunnable(EventQueue queue, LogEvent event) {
        this.queue = queue;
        this.event = event;
    }

    @Override
    public void run() {
        queue.pending.add(event);
    }
}
