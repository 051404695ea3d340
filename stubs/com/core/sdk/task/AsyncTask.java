// Replaces the in-house com.core.sdk framework: a context task that works off the main thread and reports on the main thread.
package com.core.sdk.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.core.sdk.core.InjectUtil;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.MessageCenter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Life cycle of {@link #execute()}: onPreExecute() on the main thread (at once when execute() is
 * called there), then performTask() (by default doInBackground()) on a background thread, then on
 * the main thread: onSuccess(result), or
 * onException(e) when performTask or onSuccess threw (onInterrupted(e) for an
 * InterruptedException), and last onFinally(). If onPreExecute throws, the background part is
 * skipped and onException and onFinally run. @Inject members are injected in the constructor (RoboGuice).
 * A raw subclass may override onSuccess(Object); a typed one, onSuccess(T).
 */
public abstract class AsyncTask<T> {

    private static final ExecutorService DEFAULT_EXECUTOR = Executors.newFixedThreadPool(5, MessageCenter.daemonThreads("async"));

    public AsyncTask(Context context) {
        InjectUtil.injectMembers(context, this);
    }

    /** A Handler on the main looper. */
    public static Handler getTaskHandler() {
        return MessageCenter.getMainHandler();
    }

    /** The background work: override this (or performTask). The default does nothing and returns null. */
    protected T doInBackground() throws Exception {
        return null;
    }

    /** Runs on the background thread; calls doInBackground() and retries it once if isRetryable(). */
    protected T performTask() throws Exception {
        return doInBackground();
    }

    /** When true a failed run of performTask() is tried once more. */
    protected boolean isRetryable() {
        return false;
    }

    protected void onPreExecute() throws Exception {
    }

    protected void onSuccess(T t) throws Exception {
    }

    protected void onException(Exception e) throws RuntimeException {
        LogUtil.e(getClass().getSimpleName(), "task failed: " + e, e);
    }

    protected void onInterrupted(Exception e) {
        onException(e);
    }

    protected void onFinally() throws RuntimeException {
    }

    /** Starts the task; see the class comment for the order of the calls. */
    public void execute() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start();
        } else {
            getTaskHandler().post(new Runnable() {
                @Override
                public void run() {
                    start();
                }
            });
        }
    }

    private void start() {
        try {
            onPreExecute();
        } catch (Exception e) {
            fail(e);
            finallyHook();
            return;
        }
        Runnable body = new Runnable() {
            @Override
            public void run() {
                T result = null;
                Exception error = null;
                try {
                    try {
                        result = performTask();
                    } catch (Exception first) {
                        if (!isRetryable() || first instanceof InterruptedException) {
                            throw first;
                        }
                        result = performTask();
                    }
                } catch (Exception e) {
                    error = e;
                } catch (Throwable t) {
                    error = new RuntimeException(t);
                }
                deliver(result, error);
            }
        };
        DEFAULT_EXECUTOR.execute(body);
    }

    private void deliver(final T result, final Exception error) {
        getTaskHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (error != null) {
                        fail(error);
                    } else {
                        try {
                            onSuccess(result);
                        } catch (Exception e) {
                            fail(e);
                        }
                    }
                } finally {
                    finallyHook();
                }
            }
        });
    }

    private void fail(Exception e) {
        if (e instanceof InterruptedException) {
            onInterrupted(e);
        } else {
            onException(e);
        }
    }

    private void finallyHook() {
        try {
            onFinally();
        } catch (RuntimeException e) {
            LogUtil.e(getClass().getSimpleName(), "onFinally failed", e);
        }
    }
}
