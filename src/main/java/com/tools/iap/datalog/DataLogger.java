package com.tools.iap.datalog;

import com.tools.iap.LogcatLogger;
import com.tools.iap.Logger;

/**
 * Purchase steps, each with its product id, written to logcat.
 */
public class DataLogger {
    public static final DataLogger instance = new DataLogger();

    private final Logger logger = new LogcatLogger("IapDataLog");

    public void log(String message, String productId) {
        logger.log("[" + productId + "] " + message);
    }
}
