/*
 * Takes the Play answer to a product details query and passes it to an IQueryCallback. A non-empty
 * list is converted with GooglePayManager.toGoogleProducts and reported as success. A null or
 * empty list is reported as failure 1013 with the Play code and debug message when available, and
 * is logged with the requested ids.
 */
package com.tools.iap.google;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.tools.iap.GoogleProduct;
import com.tools.iap.IQueryCallback;
import com.tools.iap.datalog.DataLogger;

import java.util.Arrays;
import java.util.List;

public class QueryProductsListener implements SkuDetailsResponseListener {
    public final IQueryCallback callback;
    public final List productIds;

    public QueryProductsListener(GooglePayManager manager, IQueryCallback callback, List productIds) {
        this.callback = callback;
        this.productIds = productIds;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // A null callback is allowed: results are then dropped, but a failure is still logged.
        if (skuDetailsList != null && skuDetailsList.size() > 0) {
            if (callback != null) {
                GoogleProduct[] products = GooglePayManager.toGoogleProducts(skuDetailsList);
                callback.querySuccess(products);
            }
        } else {
            String errorMsg = "google query products failed";
            if (billingResult != null) {
                errorMsg = "google query products failed, code => " + billingResult.getResponseCode() + ", msg => " + billingResult.getDebugMessage();
            }
            if (callback != null) {
                callback.queryFailed(1013, errorMsg);
            }
            // productIds must not be null, because it is read on every failed query.
            DataLogger.instance.log("查询商品失败，" + errorMsg, Arrays.toString(productIds.toArray()));
        }
    }
}
