/*
 * START event; ServerCommunicater adds the context's return time to its log.
 */
package com.linecorp.common.android.growthy;

class GrowthyStartEvent extends GrowthyEvent {

    GrowthyStartEvent() {
        super(Type.START);
    }
}
