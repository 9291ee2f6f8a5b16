/*
 * Wraps another ResponseCallback, reads the order id from a JSON success payload shaped like
 * {"order":{"id":...}} and passes it on; failures pass through unchanged.
 */
package com.tools.iap.request.pay;

import com.tools.iap.request.ResponseCallback;
import org.json.JSONObject;

/**
 * 获取服务端订单ID
 */
public class OrderIdCallback implements ResponseCallback {

    public final ResponseCallback callback;

    public OrderIdCallback(PayOptions options, ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object data) {
        String response = (String) data;
        try {
            JSONObject json = new JSONObject(response);
            if (callback != null) {
                // A missing order object makes optJSONObject return null, so optString throws;
                // that case and bad JSON are reported as -2 with the raw data.
                callback.onSuccess(json.optJSONObject("order").optString("id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(-2, "数据异常，" + data, null);
            }
        }
    }

    @Override
    public void onFailure(int code, String message, String data) {
        if (callback != null) {
            callback.onFailure(code, message, data);
        }
    }
}
