/*
 * Static access point for the purchase code. It holds a single eagerly created IapSdk, one lazily
 * created request dispatcher, and a test for null-or-empty strings.
 */
package com.tools.iap;

import com.tools.iap.request.DefaultRequestDispatcher;
import com.tools.iap.request.RequestDispatcher;

public final class IapSdk {
    private static final IapSdk payService = new IapSdk();
    private static RequestDispatcher requestDispatcher;

    private IapSdk() {
    }

    public static IapSdk getPayService() {
        return payService;
    }

    /**
     * One shared dispatcher, created on first use.
     */
    public static synchronized RequestDispatcher getRequestDispatcher() {
        // synchronized, so threads racing on first use still share one dispatcher.
        if (requestDispatcher == null) {
            requestDispatcher = new DefaultRequestDispatcher();
        }
        return requestDispatcher;
    }

    /**
     * Only null and "" count as empty; a blank string such as " " does not.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
