/*
 * Executor task that tries to send the head of the queue through sendNext.
 */
package com.gg.sdk.event.log;

class FlushRunnable implements Runnable {

    final EventQueue queue;

    FlushRunnable(EventQueue queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        queue.sendNext();
    }
}
