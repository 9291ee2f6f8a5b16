/*
 * PURCHASE event wrapping the caller's purchase JSON, which ServerCommunicater places unchanged
 * under "purchase" in its log.
 */
package com.linecorp.common.android.growthy;

import org.json.JSONObject;

class GrowthyPurchaseEvent extends GrowthyEvent {
    private final JSONObject purchase;

    GrowthyPurchaseEvent(JSONObject purchase) {
        super(Type.PURCHASE);
        this.purchase = purchase;
    }

    JSONObject getPurchase() {
        return purchase;
    }
}
