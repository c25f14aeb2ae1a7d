package com.evdenor.manager;

/**
 * A tracked event: its name (e.g. "$Browsed") and an optional extra, a URL query string such as
 * "sku=12&qty=2".
 */
public class PIOEvent {
    private final String eventName;
    private final String extra;

    public PIOEvent(String eventName, String extra) {
        this.eventName = eventName;
        this.extra = extra;
    }

    public String getEventName() {
        return eventName;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return "PIOEvent{" + eventName + ", " + extra + "}";
    }
}
