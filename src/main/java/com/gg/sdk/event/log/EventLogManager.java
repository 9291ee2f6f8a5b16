/*
 * Process-wide entry point that configures the event pipeline and forwards log calls to the
 * LogCallback that EventFactory.createEventQueue returns. init must run first with a non-null
 * config, since only it assigns callbackRef. The callback is held weakly, so log calls are dropped
 * silently once it has been collected.
 */
package com.gg.sdk.event.log;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import com.gg.sdk.event.log.callback.LogCallback;
import com.gg.sdk.event.log.y.AppContextHolder;

public class EventLogManager {

    private static EventLogManager instance;
    private WeakReference callbackRef;

    /**
     * Creates the instance lazily; the second null check inside the lock keeps a thread that
     * waited on the lock from building a second one.
     */
    public static EventLogManager getInstance() {
        if (instance == null) {
            synchronized (EventLogManager.class) {
                if (instance == null) {
                    instance = new EventLogManager();
                }
            }
        }
        return instance;
    }

    public void init(GGLogEventConfig config) {
        if (config == null) {
            return;
        }
        EventFactory.getDebugLogger().setEnabled(config.debug);
        AppContextHolder.context = config.context;
        callbackRef = new WeakReference(EventFactory.createEventQueue(config));
    }

    public void log(String eventName, HashMap data) {
        LogCallback callback = (LogCallback) callbackRef.get();
        if (callback == null) {
            return;
        }
        callback.onLog(eventName, data, 25200L);
    }

    public void logDelayed(String eventName, HashMap data, long delayMillis) {
        LogCallback callback = (LogCallback) callbackRef.get();
        if (callback == null) {
            return;
        }
        callback.onLog(eventName, data, delayMillis);
    }

}
