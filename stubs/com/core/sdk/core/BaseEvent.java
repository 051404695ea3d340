// Replaces the in-house com.core.sdk framework: an event sent on the app message bus to a Location.
package com.core.sdk.core;

import java.util.HashMap;

public class BaseEvent {

    private Location from;
    private Location to;
    private int what;
    private Object data;
    private HashMap<String, String> extra;

    /** An event addressed to {@code to}. */
    public BaseEvent(Location to) {
        this.to = to;
    }

    /** An event addressed to {@code from} (the screen itself, another receiver, or Location.any); the same location is also its source. */
    public BaseEvent(Location from, int what) {
        this.from = from;
        this.to = from;
        this.what = what;
    }

    public BaseEvent(Location from, Location to) {
        this.from = from;
        this.to = to;
    }

    public Location getFrom() {
        return from;
    }

    public void setFrom(Location from) {
        this.from = from;
    }

    public Location getTo() {
        return to;
    }

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public HashMap<String, String> getExtra() {
        return extra;
    }

    public void setExtra(HashMap<String, String> extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[what=" + what + ", from=" + from + ", to=" + to + "]";
    }
}
