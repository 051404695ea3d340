// Replaces the in-house com.core.sdk framework: the address of an event receiver (a class name, or "any").
package com.core.sdk.core;

import java.io.Serializable;

public class Location implements Serializable {

    /** Address of every live receiver. */
    public static final Location any = new Location("*");

    private final String uri;

    public Location(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public boolean isAny() {
        return uri == null || "*".equals(uri);
    }

    /** True when an event addressed to this location reaches a receiver living at {@code other}. */
    public boolean matches(Location other) {
        if (isAny()) {
            return true;
        }
        return other != null && uri.equalsIgnoreCase(other.uri);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Location)) {
            return false;
        }
        Location l = (Location) o;
        return uri == null ? l.uri == null : uri.equalsIgnoreCase(l.uri);
    }

    @Override
    public int hashCode() {
        return uri == null ? 0 : uri.toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        return "Location[" + uri + "]";
    }
}
