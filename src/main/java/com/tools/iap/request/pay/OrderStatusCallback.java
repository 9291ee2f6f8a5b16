/*
 * Wraps another ResponseCallback and checks the order status in a JSON success payload before
 * passing the order id on; upstream failures pass through unchanged.
 */
package com.tools.iap.request.pay;

import com.tools.iap.request.ResponseCallback;
import org.json.JSONObject;

/**
 * 根据支付结果给出真实支付结果
 */
public class OrderStatusCallback implements ResponseCallback {

    public final ResponseCallback callback;

    public OrderStatusCallback(PayParams params, ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object data) {
        String response = (String) data;
        try {
            JSONObject json = new JSONObject(response);
            JSONObject orderInfo = json.optJSONObject("order");

            // A missing order object leaves orderInfo null, so this throws and is reported as -2.
            int status = orderInfo.optInt("status");
            // Status 20 to 29 succeeds, e.g. 25 passes, while 30 or a missing status (optInt gives
            // 0) becomes failure 1015 with the raw data.
            if (status >= 20 && status < 30) {
                // 订单状态正常
                if (callback != null) {
                    callback.onSuccess(orderInfo.optString("id"));
                }
            } else {
                if (callback != null) {
                    callback.onFailure(1015, "订单异常，" + data, null);
                }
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
