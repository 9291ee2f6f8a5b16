/*
 * Sink for one-line text log messages.
 */
package com.tools.iap;

public interface Logger {
    void log(String message);
}
