/*
 * Declares no members; PayResultCallback takes it as a constructor argument.
 */
package com.tools.iap.request.pay;

public class PayManager {
}
