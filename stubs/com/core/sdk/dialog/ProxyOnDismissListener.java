// Replaces the in-house com.core.sdk framework: a dismiss listener that hands the context and params to a callback.
package com.core.sdk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public class ProxyOnDismissListener implements DialogInterface.OnDismissListener {

    public interface DialogCloseCallBack {
        void onDismiss(Context context, Bundle params);
    }

    private final Context context;
    private final DialogCloseCallBack callBack;
    private final Bundle params;

    public ProxyOnDismissListener(Context context, DialogCloseCallBack callBack, Bundle params) {
        this.context = context;
        this.callBack = callBack;
        this.params = params;
    }

    /** Does nothing without a callback. */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (callBack != null) {
            callBack.onDismiss(context, params);
        }
    }
}
