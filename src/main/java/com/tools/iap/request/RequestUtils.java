/*
 * Final class that declares no members and so has no behaviour.
 */
package com.tools.iap.request;

public final class RequestUtils {
}
