/*
 * First task on the queue's executor: it creates the sending flag, the sender and the queue
 * listener that later tasks read, then asks the listener to flush.
 */
package com.gg.sdk.event.log;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import com.gg.sdk.event.log.callback.LogCallback;
import com.gg.sdk.event.log.callback.QueueListener;

class InitRunnable implements Runnable {

    final EventQueue queue;

    InitRunnable(EventQueue queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        queue.sending = new AtomicBoolean();
        // The sender is held weakly, so sendNext skips sending when nothing else keeps it alive.
        queue.senderRef = new WeakReference(
            EventFactory.createSender(queue.config, queue, (LogCallback) queue.callbackRef.get())
        );
        queue.listenerRef = new WeakReference(
            EventFactory.createQueueListener(queue.config.context, queue)
        );
        QueueListener listener = (QueueListener) queue.listenerRef.get();
        if (listener != null) {
            listener.onFlush();
        }
    }
}
