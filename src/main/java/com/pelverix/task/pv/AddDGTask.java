/*
 * Reports user actions in the background. enqueue and report wrap the content and action type in a
 * task and submit it to a shared two-thread pool. Each task's run builds an ActionReporter and
 * passes it the content, the type and a cached key. The key is static and shared by all tasks, and
 * it stays null until a telephony device id can be read, so reports sent before then carry a null
 * key.
 */
package com.pelverix.task.pv;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.pelverix.base.SupperApplication;
import com.pelverix.enums.ACTION_TYPE;
import com.pelverix.service.SettingService;
import com.pelverix.util.UserUtil;

import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.pelverix.api.ActionReporter;

import com.pelverix.util.IdUtil;

public class AddDGTask implements Serializable, Runnable {
    private static final long serialVersionUID = 1L;

    /**
     * Shared across tasks and volatile, so a key set by one pool thread is seen by the other.
     */
    private static volatile String uniqueKey = null;

    String content;
    ACTION_TYPE actionType;

    static ExecutorService executor = null;

    static {
        executor = Executors.newFixedThreadPool(2);
    }

    public AddDGTask(String content, ACTION_TYPE actionType) {
        this.content = content;
        this.actionType = actionType;
    }

    @Override
    public void run() {
        try {
            // Nothing is reported while no user is signed in.
            if (UserUtil.getCurrentUser() == null) {
                return;
            }
            if (uniqueKey == null) {
                String deviceIdStr = null;
                try {
                    TelephonyManager TelephonyMgr = (TelephonyManager) SupperApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
                    if (TelephonyMgr != null) {
                        deviceIdStr = TelephonyMgr.getDeviceId();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    deviceIdStr = null;
                }
                // The key is only set once a device id is available
                if (!IdUtil.isEmpty(deviceIdStr)) {
                    // The telephony device id only decides whether the key gets set; the value
                    // itself is SettingService.getDevId() with an underscore in front.
                    uniqueKey = "_" + SettingService.getDevId();
                }
            }

            ActionReporter actionReporter = new ActionReporter();
            // Any exception thrown while reporting is caught below and printed, so a failed report
            // is dropped without a retry.
            actionReporter.report(uniqueKey, content, actionType, 1, actionType.name());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void enqueue(String contentStr, ACTION_TYPE actionType) {
        // The caller never blocks; tasks beyond the two busy workers wait in the fixed pool's
        // queue.
        executor.submit(new AddDGTask(contentStr, actionType));
    }

    /** Same as enqueue: reports the action in the background. */
    public static void report(String contentStr, ACTION_TYPE actionType) {
        enqueue(contentStr, actionType);
    }

}
