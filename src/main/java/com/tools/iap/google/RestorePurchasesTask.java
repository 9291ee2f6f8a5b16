/*
 * Deferred task that calls restorePurchases only when setupResult holds an OK response. Otherwise
 * it does nothing.
 */
package com.tools.iap.google;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

public class RestorePurchasesTask extends GooglePayManager.PendingTask {
    public final GooglePayManager manager;

    public RestorePurchasesTask(GooglePayManager manager) {
        // The qualified super call binds this inner-class subclass to the given manager.
        manager.super();
        this.manager = manager;
    }

    @Override
    public void run() {
        BillingResult result = setupResult;
        if (result != null && result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            manager.restorePurchases();
        }
    }
}
