/*
 * Sender that posts each upload to its own executor and reports the result to the weakly held
 * QueueCallback. init takes the base URL from the config, and send checks that URL before posting.
 */
package com.gg.sdk.event.log;

import java.lang.ref.WeakReference;

import com.gg.sdk.event.log.callback.LogCallback;
import com.gg.sdk.event.log.callback.QueueCallback;
import com.gg.sdk.event.log.callback.Sender;
import com.gg.sdk.event.log.x.SerialExecutor;
import com.gg.sdk.event.log.y.DebugLogger;

/**
 * 上传事件日志到服务器
 *
 */
public class HttpSender implements Sender {

    private SerialExecutor executor;
    private DebugLogger logger;
    WeakReference listenerRef;
    String baseUrl;

    public HttpSender(GGLogEventConfig config, LogCallback callback, QueueCallback listener) {
        this.executor = new SerialExecutor(HttpSender.class.getSimpleName());
        this.logger = EventFactory.getDebugLogger();
        this.init(config, callback, listener);

    }

    @Override
    public void init(GGLogEventConfig config, LogCallback callback, QueueCallback listener) {
        // A null config leaves baseUrl as it was, which is null on first use.
        if (config != null) {
            baseUrl = config.baseUrl;
        }
        listenerRef = new WeakReference(listener);
    }

    @Override
    public void send(LogEvent event) {
        // A null, empty or literal "null" base URL drops the event without posting an upload or
        // reporting a result.
        if (baseUrl == null || "".equals(baseUrl) || "null".equals(baseUrl)) {
            logger.log("baseUrl is empty");
            return;
        }
        executor.execute(new UploadRunnable(this, event));
    }
}
