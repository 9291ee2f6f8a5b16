/*
 * Reports a pay step's outcome: an order id on success, a code and message on failure.
 */
package com.tools.iap;

public interface IPayCallback {
    void onPaySuccess(String orderId);

    void onPayFailed(int code, String msg);
}
