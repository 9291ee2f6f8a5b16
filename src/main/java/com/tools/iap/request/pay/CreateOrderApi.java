/*
 * Declares nothing of its own; all behaviour comes from PayOptions.
 */
package com.tools.iap.request.pay;

public class CreateOrderApi extends PayOptions {
}
