/*
 * Executor task that finishes the in-flight upload: it clears the sending flag and drops the head
 * event whatever the result. It tells the listener to remove that event only on code 0, then sends
 * the next one.
 */
package com.gg.sdk.event.log;

import com.gg.sdk.event.log.callback.QueueListener;
import com.gg.sdk.event.log.http.HttpResponse;

class ResultRunnable implements Runnable {

    final EventQueue queue;
    final HttpResponse result;

    ResultRunnable(EventQueue queue, HttpResponse result) {
        this.queue = queue;
        this.result = result;
    }

    @Override
    public void run() {
        if (queue.pending.isEmpty()) {
            queue.logger.log("queue is empty, stop send");
        } else {
            queue.sending.set(false);
            LogEvent event = (LogEvent) queue.pending.remove(0);
            // Example: HTTP 200 with body {"code":0} gives 0 and onRemove, while a body without
            // "code" gives 200, so the head is dropped with no onRemove.
            if (result.getCode() == 0 && event != null) {
                QueueListener listener = (QueueListener) queue.listenerRef.get();
                if (listener != null) {
                    listener.onRemove(event);
                }
            }
            queue.sendNext();
        }
    }
}
