/*
 * Operations on an event queue: configure it, start a flush, add events with or without listener
 * notice, and accept upload results.
 */
package com.gg.sdk.event.log.callback;

import com.gg.sdk.event.log.GGLogEventConfig;
import com.gg.sdk.event.log.LogEvent;
import com.gg.sdk.event.log.http.HttpResponse;

public interface QueueCallback {

    void setup(GGLogEventConfig config, LogCallback callback);

    void start();

    void enqueue(LogEvent event);

    void onResult(HttpResponse response);

    void addToQueue(LogEvent event);

}
