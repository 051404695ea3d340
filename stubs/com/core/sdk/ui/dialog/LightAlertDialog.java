// Replaces the in-house com.core.sdk framework: an AlertDialog whose back key can be blocked or handled.
package com.core.sdk.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;

public class LightAlertDialog extends AlertDialog {

    public interface OnKeyDownBackListener {
        /** True when the back key was handled. */
        boolean onBack();
    }

    /** A plain AlertDialog builder with a static factory. */
    public static class Builder extends AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        public static Builder create(Context context) {
            return new Builder(context);
        }
    }

    private boolean shieldBack;
    private OnKeyDownBackListener onKeyDownBackListener;

    protected LightAlertDialog(Context context) {
        super(context);
    }

    public static LightAlertDialog create(Context context) {
        return new LightAlertDialog(context);
    }

    /** When true the back key does nothing: the dialog stays and the back listener is not asked. */
    public void setShieldBack(boolean shieldBack) {
        this.shieldBack = shieldBack;
        setCancelable(!shieldBack);
    }

    public void setOnKeyDownBackListener(OnKeyDownBackListener listener) {
        this.onKeyDownBackListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (shieldBack) {
                return true;
            }
            if (onKeyDownBackListener != null && onKeyDownBackListener.onBack()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (shieldBack) {
            return;
        }
        if (onKeyDownBackListener != null && onKeyDownBackListener.onBack()) {
            return;
        }
        super.onBackPressed();
    }
}
