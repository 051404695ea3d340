package com.pelverix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Page of the comic reader shown when a picture could not be loaded: a tap asks the listener to load it again.
 * The reader lets taps on it through instead of treating them as page moves.
 */
public class ReloadCartoonView extends TextView implements View.OnClickListener {

    public interface OnReloadListener {
        void onReload(ReloadCartoonView view);
    }

    private OnReloadListener reloadListener;

    public ReloadCartoonView(Context context) {
        this(context, null);
    }

    public ReloadCartoonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(0xff999999);
        setTextSize(14);
        float d = getResources().getDisplayMetrics().density;
        setMinHeight((int) (200 * d));
        showFailed();
        setOnClickListener(this);
    }

    public void setOnReloadListener(OnReloadListener listener) {
        this.reloadListener = listener;
    }

    public void showFailed() {
        setText("图片加载失败，点击重新加载");
        setEnabled(true);
    }

    public void showLoading() {
        setText("正在加载...");
        setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        if (reloadListener != null) {
            showLoading();
            reloadListener.onReload(this);
        }
    }
}
