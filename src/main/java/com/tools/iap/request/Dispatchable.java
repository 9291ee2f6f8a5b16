/*
 * Empty marker interface with no methods; RequestDispatcher implements it.
 */
package com.tools.iap.request;

public interface Dispatchable {
}
