/*
 * Finishes a Play consumption that GooglePayManager.consumePurchase started. When Play reports OK,
 * it logs the result and removes the two local entries that link this purchase to a backend order
 * id: the hash of sku plus uid, and the Google order id. Any other response code leaves both
 * entries in place.
 */
package com.tools.iap.google;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.tools.iap.HashUtils;
import com.tools.iap.datalog.DataLogger;
import com.tools.iap.utils.PrefsStore;

public class ConsumeListener implements ConsumeResponseListener {
    public final Purchase purchase;
    public final GooglePayManager owner;

    public ConsumeListener(GooglePayManager owner, Purchase purchase) {
        this.owner = owner;
        this.purchase = purchase;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            DataLogger.instance.log("消耗谷歌订单成功：" + purchase.getOrderId(), purchase.getSku());
            PrefsStore.instance.remove(HashUtils.hash(purchase.getSku() + owner.uid));
            PrefsStore.instance.remove(purchase.getOrderId());
        }
    }
}
