package com.tools.iap.google;

import android.app.Activity;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import com.tools.iap.HashUtils;
import com.tools.iap.datalog.DataLogger;
import com.tools.iap.request.ResponseCallback;
import com.tools.iap.utils.PrefsStore;

/**
 * Receives the new server order id: keeps it under the hash of product id and uid, where
 * handlePurchase and ConsumeListener look for it, then launches the billing flow with the order
 * id as the obfuscated account id.
 */
public class PurchaseCallback implements ResponseCallback<String> {
    public final GooglePayManager manager;
    public final SkuDetails skuDetails;
    public final Activity activity;

    public PurchaseCallback(GooglePayManager manager, SkuDetails skuDetails, Activity activity) {
        this.manager = manager;
        this.skuDetails = skuDetails;
        this.activity = activity;
    }

    @Override
    public void onSuccess(String orderId) {
        DataLogger.instance.log("服务器下单成功：" + orderId, skuDetails.getSku());
        PrefsStore.instance.preferences.edit()
                .putString(HashUtils.hash(skuDetails.getSku() + manager.uid), orderId).apply();
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(orderId)
                .build();
        manager.billingClient.launchBillingFlow(activity, params);
    }

    @Override
    public void onFailure(int code, String message, String data) {
        manager.notifyPayFailed(code, message);
    }
}
