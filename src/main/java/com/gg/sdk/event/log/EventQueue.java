/*
 * Holds events in memory and uploads them one at a time through a Sender. Every change to pending
 * and every send decision runs as a task posted to the queue's own executor. The first of these
 * tasks is InitRunnable, which creates the sending flag, the sender and the listener. enqueue and
 * addToQueue only add events; start posts a flush that sends the head. Each upload result, handled
 * through ResultRunnable, removes the head and sends the next.
 */
package com.gg.sdk.event.log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import com.gg.sdk.event.log.callback.LogCallback;
import com.gg.sdk.event.log.callback.QueueCallback;
import com.gg.sdk.event.log.callback.Sender;
import com.gg.sdk.event.log.http.HttpResponse;
import com.gg.sdk.event.log.x.SerialExecutor;
import com.gg.sdk.event.log.y.DebugLogger;

public class EventQueue implements QueueCallback {

    private SerialExecutor executor;
    GGLogEventConfig config;
    DebugLogger logger;
    /**
     * Events awaiting upload; index 0 is the one being sent, and it stays here until its result
     * arrives.
     */
    List pending;
    /**
     * True while an upload is in flight; getAndSet keeps a second flush from sending the head
     * again.
     */
    AtomicBoolean sending;
    WeakReference senderRef;
    WeakReference callbackRef;
    WeakReference listenerRef;

    public EventQueue(GGLogEventConfig config, LogCallback callback) {
        this.executor = new SerialExecutor(EventQueue.class.getSimpleName());
        this.logger = EventFactory.getDebugLogger();
        this.pending = new ArrayList();
        this.setup(config, callback);
        this.executor.execute(new InitRunnable(this));
    }

    final void sendNext() {
        if (this.pending.isEmpty()) {
            this.logger.log("queue is empty, stop send");
        } else {
            if (!this.sending.getAndSet(true)) {
                LogEvent event = (LogEvent) this.pending.get(0);
                Sender sender = (Sender) this.senderRef.get();
                if (sender != null) {
                    sender.send(event);
                }
            } else {
                this.logger.log("package handler has sending, break");
            }
        }
    }

    @Override
    public void start() {
        this.executor.execute(new FlushRunnable(this));
    }

    @Override
    public void setup(GGLogEventConfig config, LogCallback callback) {
        this.config = config;
        this.callbackRef = new WeakReference(callback);
    }

    @Override
    public void enqueue(LogEvent event) {
        this.executor.execute(new EnqueueRunnable(this, event));
    }

    @Override
    public void onResult(HttpResponse response) {
        // The result is applied to the queue on the executor, while the outside callback runs on
        // the reporting thread and only for a non-null response.
        this.executor.execute(new ResultRunnable(this, response));
        LogCallback callback = (LogCallback) this.callbackRef.get();
        if (callback == null) {
            return;
        }
        if (response == null) {
            return;
        }
        callback.onResult(response);
    }

    @Override
    public void addToQueue(LogEvent event) {
        this.executor.execute(new AddToQueueRunnable(this, event));
    }
}
