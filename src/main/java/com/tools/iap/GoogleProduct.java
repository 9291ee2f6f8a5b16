/*
 * Plain mutable bean describing one store product as handed to IQueryCallback.querySuccess. Fields
 * stay null or 0 until their setters run. Nothing here checks or derives values, so amount and the
 * formatted price text agree only if whoever fills the bean sets both.
 */
package com.tools.iap;

public class GoogleProduct {
    private String currencyCode;
    /**
     * Numeric price as a float, which holds only about seven significant decimal digits.
     */
    private float amount;
    /**
     * Display text of the price, such as "$1.99", kept apart from amount.
     */
    private String price;
    private String currencySymbol;
    private String localizedDescription;
    private String localizedTitle;
    private String productIdentifier;

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public String getLocalizedDescription() {
        return localizedDescription;
    }

    public void setLocalizedDescription(String localizedDescription) {
        this.localizedDescription = localizedDescription;
    }

    public String getLocalizedTitle() {
        return localizedTitle;
    }

    public void setLocalizedTitle(String localizedTitle) {
        this.localizedTitle = localizedTitle;
    }

    public String getProductIdentifier() {
        return productIdentifier;
    }

    public void setProductIdentifier(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }
}
