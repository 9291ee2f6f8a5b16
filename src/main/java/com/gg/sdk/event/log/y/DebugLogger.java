/*
 * Writes SDK messages to the Android log under a fixed tag, only while enabled; enabling prints a
 * one-time notice, and each message is logged at ERROR level.
 */
package com.gg.sdk.event.log.y;

import android.util.Log;

public class DebugLogger {
    private final static String TAG = "GGEventLogSDK";
    private boolean enabled = false;

    public void setEnabled(boolean enable) {
        this.enabled = enable;
        if (enabled) {
            Log.println(Log.DEBUG, TAG, "GGEventLogSDK调试模式已开启，请在发布是关闭！！！");
        }
    }

    public void log(String tips) {
        if (enabled) {
            Log.println(Log.ERROR, TAG, tips);
        }
    }
}
