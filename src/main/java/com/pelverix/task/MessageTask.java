/*
 * Fetches the current user's message list and keeps a read flag per message id in a private
 * SharedPreferences file. performTask asks the server with the user id, or an empty one when no
 * user is set, and returns an empty list instead of null. sendAck marks the message read on the
 * caller's thread, then reports to the server on a new thread.
 */
package com.pelverix.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.MsgItem;
import com.pelverix.model.User;
import com.pelverix.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's messages from the server; which ones were read is kept on the device.
 */
public class MessageTask extends BaseTask {

    private static final String PREFS = "message_read";

    public MessageTask(Context context) {
        super(context);
    }

    @Override
    protected Object performTask() throws Exception {
        User user = UserUtil.getUser();
        List<MsgItem> list = Api.call(new TypeToken<List<MsgItem>>() {
        }.getType(), "Messages", "uid", user == null ? "" : user.getUserID());
        return list == null ? new ArrayList<MsgItem>() : list;
    }

    @Override
    protected boolean isShowErrorTips() {
        // Failures of the fetch give no error tip to the user.
        return false;
    }

    private static SharedPreferences prefs() {
        return SupperApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isMessageRead(String msgId) {
        // A null id, or an id never marked, counts as unread.
        return msgId != null && prefs().getBoolean(msgId, false);
    }

    public static void setMessageRead(String msgId) {
        if (msgId != null) {
            // apply writes the flag in the background, without waiting for the disk.
            prefs().edit().putBoolean(msgId, true).apply();
        }
    }

    /** Tells the server how a pushed message was handled (and marks it read); runs off the calling thread. */
    public static void sendAck(final String msgId, final String handType) {
        // Marked read before the network call, so a failed ack still leaves the message read on
        // the device.
        setMessageRead(msgId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Api.call("MessageAck", "msgId", msgId, "handType", handType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "message-ack").start();
    }
}
