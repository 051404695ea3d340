// Replaces the in-house com.core.sdk framework: a dialog button listener that closes the dialog and reports OK or cancel.
package com.core.sdk.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

/** which == 1 reports onOK(params), anything else onCancel(params), after dismissing the dialog. */
public class ProxyOnClickListener implements View.OnClickListener, DialogInterface.OnClickListener {

    public interface DialogCallBack {
        void onOK(Bundle params);

        void onCancel(Bundle params);
    }

    private final DialogCallBack callBack;
    private final int which;
    private final Bundle params;
    private final Dialog dialog;

    public ProxyOnClickListener(DialogCallBack callBack, int which, Bundle params, Dialog dialog) {
        this.callBack = callBack;
        this.which = which;
        this.params = params;
        this.dialog = dialog;
    }

    public Bundle getParams() {
        return params;
    }

    @Override
    public void onClick(View view) {
        fire();
    }

    @Override
    public void onClick(DialogInterface d, int button) {
        fire();
    }

    private void fire() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
        }
        if (callBack == null) {
            return;
        }
        if (which == 1) {
            callBack.onOK(params);
        } else {
            callBack.onCancel(params);
        }
    }
}
