/*
 * Builds the event log uploader's parts: the EventLogCallback that owns the queue, the HTTP sender
 * and the EventStore queue listener. Each static field keeps the most recently built part
 * reachable, and a new call replaces the earlier one. All parts share one DebugLogger.
 */
package com.gg.sdk.event.log;

import android.content.Context;

import com.gg.sdk.event.log.callback.LogCallback;
import com.gg.sdk.event.log.callback.QueueCallback;
import com.gg.sdk.event.log.callback.QueueListener;
import com.gg.sdk.event.log.callback.Sender;
import com.gg.sdk.event.log.y.DebugLogger;

/**
 * Creates the uploader's parts. EventLogManager, EventQueue and HttpSender hold them only weakly,
 * so the factory keeps the latest of each.
 */
public class EventFactory {
    private static final DebugLogger debugLogger = new DebugLogger();
    private static LogCallback callback;
    private static Sender sender;
    private static QueueListener listener;

    public static DebugLogger getDebugLogger() {
        return debugLogger;
    }

    public static LogCallback createEventQueue(GGLogEventConfig config) {
        callback = new EventLogCallback(config);
        return callback;
    }

    static Sender createSender(GGLogEventConfig config, QueueCallback queue, LogCallback logCallback) {
        sender = new HttpSender(config, logCallback, queue);
        return sender;
    }

    static QueueListener createQueueListener(Context context, QueueCallback queue) {
        listener = new EventStore();
        // Attached before it is returned, so the store has its preferences and queue before any
        // callback reaches it.
        listener.attach(context, queue);
        return listener;
    }
}
