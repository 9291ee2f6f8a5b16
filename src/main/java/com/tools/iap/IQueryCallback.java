/*
 * Reports a product query's outcome: the products found, or a code and message.
 */
package com.tools.iap;

public interface IQueryCallback {
    void querySuccess(GoogleProduct[] products);

    void queryFailed(int code, String msg);
}
