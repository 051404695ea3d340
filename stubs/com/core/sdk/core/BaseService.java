// Replaces the in-house com.core.sdk framework: the base service (bus receiver on a worker thread, DoWhat jobs, injection).
package com.core.sdk.core;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * onCreate injects @Inject fields, registers the service on the bus under its class Location and
 * queues doCreate() on the service's worker thread. Bus events for that Location reach
 * doExecuteEvent off the main thread; submitDoWhat(d) runs doExecuteDoWhat(d) on the worker thread
 * (one at a time, in order). onDestroy calls doDestroy().
 */
public abstract class BaseService extends Service implements OwnMessages, roboguice.util.RoboContext {

    /** RoboGuice's per-context scope, which the app's tasks (RoboAsyncTask) need. */
    private final java.util.Map<com.google.inject.Key<?>, Object> scopedObjects = new java.util.HashMap<com.google.inject.Key<?>, Object>();

    @Override
    public java.util.Map<com.google.inject.Key<?>, Object> getScopedObjectMap() {
        return scopedObjects;
    }

    protected String tag = getClass().getSimpleName();

    private ExecutorService worker;
    private volatile boolean destroyed;
    private final Handler handler = OwnMessages.newHandler(this);

    @Override
    public void onCreate() {
        super.onCreate();
        worker = Executors.newSingleThreadExecutor(MessageCenter.daemonThreads(tag));
        BaseApplication.rememberContext(this);
        InjectUtil.injectMembers(this, this);
        MessageCenter.register(getLocation(), this, true);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    doCreate();
                } catch (RuntimeException e) {
                    LogUtil.e(tag, "doCreate failed", e);
                }
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        MessageCenter.unregister(this);
        handler.removeCallbacksAndMessages(null);
        try {
            doDestroy();
        } finally {
            if (worker != null) {
                worker.shutdown();
            }
            super.onDestroy();
        }
    }

    public Location getLocation() {
        return BaseActivity.findLocation(getClass());
    }

    /** Runs once on the worker thread after onCreate. */
    protected void doCreate() {
    }

    protected void doExecuteEvent(BaseEvent event) {
    }

    protected void doExecuteDoWhat(DoWhat doWhat) {
    }

    protected void doDestroy() {
    }

    /** Queues doExecuteDoWhat(doWhat) on the worker thread. */
    public void submitDoWhat(final DoWhat doWhat) {
        if (worker == null || worker.isShutdown()) {
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    doExecuteDoWhat(doWhat);
                } catch (RuntimeException e) {
                    LogUtil.e(tag, "doExecuteDoWhat failed", e);
                }
            }
        });
    }

    @Override
    public final void executeEvent(BaseEvent event) {
        doExecuteEvent(event);
    }

    @Override
    public boolean isSelfDestoryed() {
        return destroyed;
    }

    @Override
    public Handler messageHandler() {
        return handler;
    }
}
