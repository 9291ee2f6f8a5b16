/*
 * Implements LogCallback for the uploader. Logged events are posted to the main looper and
 * enqueued after their delay, config changes are passed on to the queue, and upload results only
 * go to the debug logger.
 */
package com.gg.sdk.event.log;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import com.gg.sdk.event.log.callback.LogCallback;
import com.gg.sdk.event.log.http.HttpResponse;

/**
 * Owns the event queue: logged events are enqueued after their delay on the main looper.
 */
class EventLogCallback implements LogCallback {

    final EventQueue queue;
    /**
     * Bound to the main looper, so every enqueue runs on the main thread whatever thread called
     * onLog.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    EventLogCallback(GGLogEventConfig config) {
        queue = new EventQueue(config, this);
    }

    @Override
    public void onConfig(GGLogEventConfig config) {
        queue.setup(config, this);
    }

    @Override
    public void onResult(HttpResponse response) {
        EventFactory.getDebugLogger().log("upload result code: " + response.getCode() + ", message: " + response.getMessage());
    }

    @Override
    public void onLog(String eventName, HashMap params, long value) {
        final LogEvent event = new LogEvent(eventName, params);
        // value is the delay in ms; even 0 posts instead of enqueuing inline, and events posted
        // for the same moment run in call order.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                queue.enqueue(event);
            }
        }, value);
    }
}
