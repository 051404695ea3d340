// Replaces the in-house com.core.sdk framework: the messaging that BaseActivity, BaseFragment and BaseService share.
package com.core.sdk.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Events go on the bus with getLocation() as their source; messages go through the owner's own
 * handler (newHandler) to its executeMessage on the main thread, none once it is destroyed.
 */
interface OwnMessages extends MessageHandListener, MessageSendListener {
    Location getLocation();

    boolean isSelfDestoryed();

    /** The handler made by newHandler(this). */
    Handler messageHandler();

    static Handler newHandler(final OwnMessages owner) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (!owner.isSelfDestoryed()) {
                    owner.executeMessage(msg);
                }
            }
        };
    }

    @Override
    default void executeEvent(BaseEvent event) {
    }

    @Override
    default void executeMessage(Message msg) {
    }

    @Override
    default void sendEvent(BaseEvent event) {
        MessageCenter.sendEvent(event, getLocation());
    }

    @Override
    default void sendMessage(Message msg) {
        messageHandler().sendMessage(Message.obtain(msg));
    }

    @Override
    default void sendEmptyMessage(int what) {
        messageHandler().sendEmptyMessage(what);
    }

    @Override
    default void sendMessageDelayed(Message msg, long delayMillis) {
        messageHandler().sendMessageDelayed(Message.obtain(msg), delayMillis);
    }

    @Override
    default void sendEmptyMessageDelayed(int what, long delayMillis) {
        messageHandler().sendEmptyMessageDelayed(what, delayMillis);
    }

    default void removeMessage(int what) {
        messageHandler().removeMessages(what);
    }

    default void postRunOnUi(UITask task) {
        MessageCenter.postRunOnUi(task);
    }
}
