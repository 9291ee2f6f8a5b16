/*
 * STOP event; ServerCommunicater adds the context's play time to its log.
 */
package com.linecorp.common.android.growthy;

class GrowthyStopEvent extends GrowthyEvent {

    GrowthyStopEvent() {
        super(Type.STOP);
    }
}
