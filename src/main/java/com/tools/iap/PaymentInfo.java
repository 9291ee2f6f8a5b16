package com.tools.iap;

/**
 * What the game tells of the product being bought; it goes into the server order.
 */
public class PaymentInfo {
    public String productId;
    public String price;
    public String clientBindMsg;
    public String uid;
    public String regionKey;

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    public String getClientBindMsg() {
        return clientBindMsg;
    }

    public String getUid() {
        return uid;
    }

    public String getRegionKey() {
        return regionKey;
    }
}
