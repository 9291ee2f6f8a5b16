/*
 * Callback that receives log calls, upload results and configuration from the SDK.
 */
package com.gg.sdk.event.log.callback;

import java.util.HashMap;

import com.gg.sdk.event.log.GGLogEventConfig;
import com.gg.sdk.event.log.http.HttpResponse;

/**
 * ggsdk 暴露给外部调用的接口，用来执行log时，需要实现该接口
 *
 */
public interface LogCallback {

    void onConfig(GGLogEventConfig config);

    void onResult(HttpResponse response);

    /**
     * value receives delayMillis from logDelayed, or a fixed value from log.
     */
    void onLog(String eventName, HashMap params, long value);

}
