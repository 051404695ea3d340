// Replaces the in-house com.core.sdk framework: an android Message addressed to the receiver at a Location.
package com.core.sdk.core;

import android.os.Message;

public class BaseMessage {

    private final Location location;
    private final Message message;

    public BaseMessage(Location location, Message message) {
        this.location = location;
        this.message = message;
    }

    public Location getLocation() {
        return location;
    }

    public Message getMessage() {
        return message;
    }
}
