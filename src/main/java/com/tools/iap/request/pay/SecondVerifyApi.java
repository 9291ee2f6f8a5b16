/*
 * Adds no members; its whole behaviour is that of PayManager.
 */
package com.tools.iap.request.pay;

public class SecondVerifyApi extends PayManager {
}
