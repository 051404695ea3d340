// Replaces the in-house com.core.sdk framework: the application-wide sender of bus events and messages.
package com.core.sdk.core;

import android.os.Message;

public class DefaultMessageSenderListenerImpl implements MessageSendListener {

    private final Location location;

    public DefaultMessageSenderListenerImpl(Location location) {
        this.location = location;
    }

    @Override
    public void sendEvent(BaseEvent event) {
        MessageCenter.sendEvent(event, location);
    }

    @Override
    public void sendMessage(Message msg) {
        MessageCenter.sendMessage(new BaseMessage(location, msg));
    }

    @Override
    public void sendEmptyMessage(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        sendMessage(msg);
    }

    @Override
    public void sendMessageDelayed(Message msg, long delayMillis) {
        MessageCenter.sendMessageDelayed(new BaseMessage(location, msg), delayMillis);
    }

    @Override
    public void sendEmptyMessageDelayed(int what, long delayMillis) {
        Message msg = Message.obtain();
        msg.what = what;
        sendMessageDelayed(msg, delayMillis);
    }
}
