/*
 * Base of the events posted on the analytics bus; each subclass fixes its Type, which decides
 * whether the context lets it be sent.
 */
package com.linecorp.common.android.growthy;

abstract class GrowthyEvent {

    enum Type {
        START,
        STOP,
        PURCHASE
    }

    private final Type type;

    GrowthyEvent(Type type) {
        this.type = type;
    }

    Type getType() {
        return type;
    }
}
