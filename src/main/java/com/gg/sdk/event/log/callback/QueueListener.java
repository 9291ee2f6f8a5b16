/*
 * Observer of an event queue, told when it flushes and when events are added or removed.
 */
package com.gg.sdk.event.log.callback;

import android.content.Context;

import com.gg.sdk.event.log.LogEvent;

public interface QueueListener {

    void attach(Context context, QueueCallback queue);

    void onFlush();

    void onEnqueue(LogEvent event);

    void onRemove(LogEvent event);

}
