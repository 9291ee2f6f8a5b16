/*
 * Logger that writes each message to Android's debug log under the tag fixed at construction.
 */
package com.tools.iap;

import android.util.Log;

public class LogcatLogger implements Logger {
    private final String tag;

    public LogcatLogger(String tag) {
        this.tag = tag;
    }

    @Override
    public void log(String message) {
        Log.d(tag, message);
    }
}
