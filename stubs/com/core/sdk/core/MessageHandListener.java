// Replaces the in-house com.core.sdk framework: a receiver of bus events and messages.
package com.core.sdk.core;

import android.os.Message;

public interface MessageHandListener {

    void executeEvent(BaseEvent event);

    void executeMessage(Message msg);
}
