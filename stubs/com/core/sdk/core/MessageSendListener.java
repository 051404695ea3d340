// Replaces the in-house com.core.sdk framework: a sender of bus events and of messages to its own receiver.
package com.core.sdk.core;

import android.os.Message;

public interface MessageSendListener {

    void sendEvent(BaseEvent event);

    void sendMessage(Message msg);

    void sendEmptyMessage(int what);

    void sendMessageDelayed(Message msg, long delayMillis);

    void sendEmptyMessageDelayed(int what, long delayMillis);
}
