/*
 * Converts a successful response's data string into the callback's result type and posts the
 * outcome to a Handler on the main looper, so callbacks run on that thread rather than the
 * caller's.
 */
package com.tools.iap.request;

import android.os.Handler;
import android.os.Looper;
import com.tools.iap.HttpClient;
import com.tools.iap.LogcatLogger;
import com.tools.iap.Logger;

public class RequestDispatcher implements Dispatchable {
    public static final String TAG = "f";
    
    public Logger logger = new LogcatLogger(TAG);
    public Handler handler = new Handler(Looper.getMainLooper());
    
    public RequestDispatcher() {
    }
    
    public final <T> void deliverResponse(String text, ResponseCallback<T> callback) {
        try {
            // 解析成对应的T类型
            String typeName = HttpClient.resolveClassName(callback.getClass(), ResponseCallback.class.getSimpleName());
            // The type name comes from the callback's class via HttpClient.resolveClassName; Void
            // gives a null result.
            if (Void.class.getName().equals(typeName)) {
                handler.post(new SuccessNotifier(this, callback, null));
            } else {
                // Any other type needs a public String constructor, e.g. a String type gives new
                // String(text); a missing class or constructor lands in the catch as failure -2.
                Class<?> clazz = Class.forName(typeName);
                Object data = clazz.getConstructor(String.class).newInstance(text);
                handler.post(new SuccessNotifier(this, callback, data));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A null callback has already thrown at getClass, so it gets no notice at all.
            if (callback != null) {
                handler.post(new FailureNotifier(this, callback, -2, "parse response " +
                        "failed", ""));
            }
        }
    }
}
