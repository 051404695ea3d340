package com.pelverix.base;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import java.util.concurrent.Executor;

import roboguice.util.RoboAsyncTask;

/**
 * Base of the app's background tasks: the work runs off the main thread in {@link #doInBackground()}
 * (by default {@link #performTask()}), and onSuccess / onException / onFinally run on the handler's
 * thread. RoboGuice injects the task's @Inject fields when it is made.
 */
public abstract class BaseTask<ResultT> extends RoboAsyncTask<ResultT> {

    public BaseTask(Context context) {
        super(context);
    }

    public BaseTask(Context context, Handler handler) {
        super(context, handler);
    }

    public BaseTask(Context context, Executor executor) {
        super(context, executor);
    }

    public BaseTask(Context context, Handler handler, Executor executor) {
        super(context, handler, executor);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final ResultT call() throws Exception {
        return (ResultT) doInBackground();
    }

    public Object doInBackground() throws Exception {
        return performTask();
    }

    protected ResultT performTask() throws Exception {
        return null;
    }

    protected boolean isRetryable() {
        return false;
    }

    protected int getTaskType() {
        return 0;
    }

    protected boolean isShowErrorTips() {
        return isShowErrorToast();
    }

    /** The name some callers override for isShowErrorTips. */
    protected boolean isShowErrorToast() {
        return true;
    }

    /** Switches that some callers override: the tasks show no progress of their own. */
    protected boolean isShowProgress() {
        return true;
    }

    protected boolean isShowLoading() {
        return true;
    }

    protected boolean shouldShowProgress() {
        return true;
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        super.onException(e);
        if (isShowErrorTips() && e.getMessage() != null) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
