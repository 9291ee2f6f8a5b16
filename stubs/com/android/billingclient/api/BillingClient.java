// Stand-in for the Play Billing Library, a billing service that is not rebuilt here. It answers
// unpaid: a billing flow ends in USER_CANCELED and nothing is owned, unless a test's own call to
// setPaid(true) sets it paid; then the flow reports OK with a new purchase, owned until consumed.
// Its product catalogue is filled by its caller through addSkuDetails.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private final PurchasesUpdatedListener listener;
    private final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    private final List<Purchase> owned = new ArrayList<>();
    private boolean paid;
    private int orderCount;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored in this stub.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void addSkuDetails(SkuDetails skuDetails) {
        catalogue.put(skuDetails.getSku(), skuDetails);
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Answers OK at once on the caller's thread, unlike the library, which connects to the
        // Play Store service and answers later.
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), new ArrayList<>(owned));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            if (catalogue.containsKey(sku)) {
                found.add(catalogue.get(sku));
            }
        }
        detailsListener.onSkuDetailsResponse(result(BillingResponseCode.OK), found);
    }

    /**
     * No purchase screen is shown and the activity is unused, so the listener is called before
     * this returns; the library instead reports through the listener after the user acts.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        if (!paid) {
            listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        } else if (ownedPurchase(sku, null) != null) {
            listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null);
        } else {
            Purchase purchase = newPurchase(sku, params.obfuscatedAccountId);
            owned.add(purchase);
            listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase));
        }
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        Purchase purchase = ownedPurchase(null, params.purchaseToken);
        owned.remove(purchase);
        int code = purchase == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK;
        consumeListener.onConsumeResponse(result(code), params.purchaseToken);
    }

    private Purchase ownedPurchase(String sku, String token) {
        for (Purchase purchase : owned) {
            if (purchase.getSku().equals(sku) || purchase.getPurchaseToken().equals(token)) {
                return purchase;
            }
        }
        return null;
    }

    private Purchase newPurchase(String sku, String obfuscatedAccountId) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA.STAND-IN-" + (++orderCount));
            json.put("productId", sku);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("obfuscatedAccountId", obfuscatedAccountId);
            // The signature is empty, unlike store purchases, which carry Google Play's signature
            // of this JSON.
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, "");
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
