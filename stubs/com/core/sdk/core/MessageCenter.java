// Replaces the in-house com.core.sdk framework: the app message bus that delivers events and messages by Location.
package com.core.sdk.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receivers register under a Location. An event goes to every receiver whose Location matches the
 * event's target ({@code getTo()}, else {@code getFrom()}; Location.any reaches all). Delivery is
 * always asynchronous: on the main looper for activities, fragments and the application, on one
 * background thread for services (registered with {@code onWorker=true}).
 */
public final class MessageCenter {

    private static final String TAG = "MessageCenter";

    private static final class Entry {
        final Location location;
        final MessageHandListener listener;
        final boolean onWorker;

        Entry(Location location, MessageHandListener listener, boolean onWorker) {
            this.location = location;
            this.listener = listener;
            this.onWorker = onWorker;
        }
    }

    private static final CopyOnWriteArrayList<Entry> entries = new CopyOnWriteArrayList<Entry>();
    private static Handler mainHandler;
    private static ExecutorService worker;

    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private static synchronized ExecutorService getWorker() {
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor(daemonThreads("bus"));
        }
        return worker;
    }

    /** Threads that do not keep the process alive. */
    public static java.util.concurrent.ThreadFactory daemonThreads(final String name) {
        return new java.util.concurrent.ThreadFactory() {
            private final java.util.concurrent.atomic.AtomicInteger n = new java.util.concurrent.atomic.AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name + "-" + n.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        };
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void register(Location location, MessageHandListener listener) {
        register(location, listener, false);
    }

    public static void register(Location location, MessageHandListener listener, boolean onWorker) {
        if (location == null || listener == null) {
            return;
        }
        for (Entry e : entries) {
            if (e.listener == listener && e.location.equals(location)) {
                return;
            }
        }
        entries.add(new Entry(location, listener, onWorker));
    }

    public static void unregister(MessageHandListener listener) {
        List<Entry> gone = new ArrayList<Entry>();
        for (Entry e : entries) {
            if (e.listener == listener) {
                gone.add(e);
            }
        }
        entries.removeAll(gone);
    }

    /** Delivers the event to each receiver at its target Location. */
    public static void sendEvent(final BaseEvent event) {
        if (event == null) {
            return;
        }
        Location target = event.getTo() != null ? event.getTo() : event.getFrom();
        if (target == null) {
            target = Location.any;
        }
        List<MessageHandListener> seen = new ArrayList<MessageHandListener>();
        for (final Entry e : entries) {
            if (!target.matches(e.location) || seen.contains(e.listener)) {
                continue;
            }
            seen.add(e.listener);
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (!entries.contains(e)) {
                        return;
                    }
                    try {
                        e.listener.executeEvent(event);
                    } catch (RuntimeException ex) {
                        LogUtil.e(TAG, "executeEvent failed in " + e.location, ex);
                        if (!e.onWorker) {
                            throw ex;
                        }
                    }
                }
            };
            if (e.onWorker) {
                getWorker().execute(r);
            } else {
                getMainHandler().post(r);
            }
        }
    }

    /** Sends the event with this source when it has none. */
    static void sendEvent(BaseEvent event, Location from) {
        if (event != null && event.getFrom() == null) {
            event.setFrom(from);
        }
        sendEvent(event);
    }

    public static void sendMessage(BaseMessage message) {
        sendMessageDelayed(message, 0);
    }

    /** Delivers the message to executeMessage of each receiver at its Location, on the main thread. */
    public static void sendMessageDelayed(final BaseMessage message, long delayMillis) {
        if (message == null || message.getMessage() == null) {
            return;
        }
        final Message copy = Message.obtain(message.getMessage());
        getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Location target = message.getLocation() == null ? Location.any : message.getLocation();
                List<MessageHandListener> seen = new ArrayList<MessageHandListener>();
                for (Entry e : entries) {
                    if (target.matches(e.location) && !seen.contains(e.listener)) {
                        seen.add(e.listener);
                        e.listener.executeMessage(copy);
                    }
                }
            }
        }, Math.max(0, delayMillis));
    }

    /** Runs the task on the main thread: at once when called there, otherwise posted. */
    public static void postRunOnUi(Runnable task) {
        if (task == null) {
            return;
        }
        if (isMainThread()) {
            task.run();
        } else {
            getMainHandler().post(task);
        }
    }
}
