/*
 * Pairs an event name with its parameter map; the map is held by reference, not copied, so later
 * changes to it show through.
 */
package com.gg.sdk.event.log;

import java.util.Map;

public class LogEvent {
    private final String name;
    private final Map data;

    public LogEvent(String name, Map data) {
        this.name = name;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public Map getData() {
        return data;
    }
}
