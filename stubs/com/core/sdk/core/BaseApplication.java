// Replaces the in-house com.core.sdk framework: the Application base that owns the app message bus.
package com.core.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class BaseApplication extends Application implements MessageHandListener, roboguice.util.RoboContext {

    /** RoboGuice's per-context scope, which the app's tasks (RoboAsyncTask) need. */
    private final java.util.Map<com.google.inject.Key<?>, Object> scopedObjects = new java.util.HashMap<com.google.inject.Key<?>, Object>();

    @Override
    public java.util.Map<com.google.inject.Key<?>, Object> getScopedObjectMap() {
        return scopedObjects;
    }

    private static BaseApplication baseInstance;
    private static volatile android.content.Context coreContext;
    private static DefaultMessageSenderListenerImpl defaultSender;
    private static final List<Activity> activities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        baseInstance = this;
        coreContext = this;
        MessageCenter.register(getLocation(), this);
    }

    /** The application context: this application, or the one of the first screen or service created. */
    public static android.content.Context getCoreContext() {
        return baseInstance != null ? baseInstance : coreContext;
    }

    static void rememberContext(android.content.Context c) {
        if (coreContext == null && c != null) {
            coreContext = c.getApplicationContext() != null ? c.getApplicationContext() : c;
        }
    }

    public Location getLocation() {
        return new Location(getClass().getName());
    }

    /** The sender for code without a screen of its own; its events carry the application's Location as source. */
    public static synchronized DefaultMessageSenderListenerImpl getDefaultMessageSender() {
        if (defaultSender == null) {
            defaultSender = new DefaultMessageSenderListenerImpl(
                    baseInstance != null ? baseInstance.getLocation() : new Location(BaseApplication.class.getName()));
        }
        return defaultSender;
    }

    /** Registers a receiver under the Location named after its class. */
    public void registerTtListener(MessageHandListener listener) {
        if (listener != null) {
            MessageCenter.register(new Location(listener.getClass().getName()), listener);
        }
    }

    public void unRegisterTtListener(MessageHandListener listener) {
        MessageCenter.unregister(listener);
    }

    public void sendEvent(BaseEvent event) {
        MessageCenter.sendEvent(event, getLocation());
    }

    public void sendMessage(BaseMessage message) {
        MessageCenter.sendMessage(message);
    }

    public void sendMessageDelayed(BaseMessage message, long delayMillis) {
        MessageCenter.sendMessageDelayed(message, delayMillis);
    }

    public void postRunOnUi(UITask task) {
        MessageCenter.postRunOnUi(task);
    }

    @Override
    public void executeEvent(BaseEvent event) {
    }

    @Override
    public void executeMessage(Message msg) {
    }

    static void addActivity(Activity a) {
        synchronized (activities) {
            activities.add(a);
        }
    }

    static void removeActivity(Activity a) {
        synchronized (activities) {
            activities.remove(a);
        }
    }

    /** Finishes every live BaseActivity. */
    public static void finishAllActivities() {
        List<Activity> copy;
        synchronized (activities) {
            copy = new ArrayList<Activity>(activities);
        }
        for (Activity a : copy) {
            if (!a.isFinishing()) {
                a.finish();
            }
        }
    }
}
