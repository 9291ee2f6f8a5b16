/*
 * Runnable carrying one failure's code, message and data to the callback's onFailure when run;
 * RequestDispatcher and RequestTask post it to the dispatcher's main-looper handler.
 */
package com.tools.iap.request;

public class FailureNotifier implements Runnable {
    public final ResponseCallback callback;
    public final int code;
    public final String message;
    public final String data;

    public FailureNotifier(RequestDispatcher dispatcher, ResponseCallback callback, int code, String message
            , String data) {
        this.callback = callback;
        this.code = code;
        this.message = message;
        this.data = data;
    }

    @Override
    public void run() {
        callback.onFailure(code, message, data);
    }
}
