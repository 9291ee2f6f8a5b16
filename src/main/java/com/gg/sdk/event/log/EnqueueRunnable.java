/*
 * Executor task that appends an event to the end of the queue's pending list, then passes it to
 * the queue listener's onEnqueue if that weakly held listener is still reachable.
 */
package com.gg.sdk.event.log;

import com.gg.sdk.event.log.callback.QueueListener;

class EnqueueRunnable implements Runnable {

    final EventQueue queue;
    final LogEvent event;

    EnqueueRunnable(EventQueue queue, LogEvent event) {
        this.queue = queue;
        this.event = event;
    }

    @Override
    public void run() {
        queue.pending.add(event);
        QueueListener listener = (QueueListener) queue.listenerRef.get();
        if (listener != null) {
            listener.onEnqueue(event);
        }
    }
}
