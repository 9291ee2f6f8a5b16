/*
 * Uploads single events; it is set up with a config, a log callback and a queue for results.
 */
package com.gg.sdk.event.log.callback;

import com.gg.sdk.event.log.GGLogEventConfig;
import com.gg.sdk.event.log.LogEvent;

public interface Sender {

    void init(GGLogEventConfig config, LogCallback callback, QueueCallback listener);

    void send(LogEvent event);

}
