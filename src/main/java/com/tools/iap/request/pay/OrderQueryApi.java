/*
 * Declares no members; everything it offers comes from PayParams.
 */
package com.tools.iap.request.pay;

public class OrderQueryApi extends PayParams {
}
