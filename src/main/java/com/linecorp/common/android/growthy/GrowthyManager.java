/*
 * Groups the public enums used to set up analytics: server phase, purchase logging option and
 * login type.
 */
package com.linecorp.common.android.growthy;

public class GrowthyManager {

    /**
     * The lower-cased phase name selects the server property that ServerCommunicater reads.
     */
    public enum GrowthyPhase {
        SANDBOX,
        RELEASE
    }

    public enum GrowthyLoggingOption {
        PURCHASE_ALL,
        PURCHASE_ONLY,
        PURCHASE_NONE
    }

    public enum LoginType {
        BEFORE_LOGIN,
        LINE_LOGIN
    }
}
