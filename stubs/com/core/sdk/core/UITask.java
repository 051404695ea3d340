// Replaces the in-house com.core.sdk framework: a Runnable carrying a context and data, run on the main thread.
package com.core.sdk.core;

import android.content.Context;
import android.os.Bundle;

public abstract class UITask implements Runnable {

    private final Context context;
    private final Object data;

    public UITask() {
        this(null, null);
    }

    public UITask(Context context) {
        this(context, null);
    }

    public UITask(Context context, Object data) {
        this.context = context;
        this.data = data;
    }

    public Context getContext() {
        return context;
    }

    public Object getData() {
        return data;
    }

    /** The data as a Bundle (an empty Bundle when the data is not one). */
    public Bundle getExtra() {
        return data instanceof Bundle ? (Bundle) data : new Bundle();
    }

    @Override
    public abstract void run();
}
