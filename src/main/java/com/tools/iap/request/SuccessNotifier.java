/*
 * Runnable holding a parsed result that it passes to the callback's onSuccess when run;
 * RequestDispatcher posts it after parsing the response.
 */
package com.tools.iap.request;

public class SuccessNotifier implements Runnable {
    public final ResponseCallback callback;
    public final Object result;

    public SuccessNotifier(RequestDispatcher dispatcher, ResponseCallback callback, Object result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        callback.onSuccess(result);
    }
}
