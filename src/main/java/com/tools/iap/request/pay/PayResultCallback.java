/*
 * Wraps another ResponseCallback, passing success payloads on as Strings and rerouting failures by
 * code. If fed by RequestTask, a 404 would reach onSuccess with empty data, while exceptions and
 * status 0, both mapped to -1, stay failures.
 */
package com.tools.iap.request.pay;

import com.tools.iap.request.ResponseCallback;

public class PayResultCallback implements ResponseCallback {

    public final ResponseCallback callback;

    public PayResultCallback(PayManager mManager, ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object data) {
        String response = (String) data;
        if (callback != null) {
            callback.onSuccess(response);
        }
    }

    @Override
    public void onFailure(int code, String message, String data) {
        // 仅 -1 作为失败传递，其余错误按成功处理并交回 data
        if (code != -1) {
            if (callback != null) {
                callback.onSuccess(data);
            }
        } else {
            if (callback != null) {
                callback.onFailure(code, message, data);
            }
        }
    }
}
