/*
 * Shows one of three states over its children: a centred progress bar, the content children, or a
 * full-size error text. The two state views are created once and added after the inflated
 * children, and each show call tells them apart from content by identity. Inflation ends in the
 * loading state. Tapping the error text switches back to loading, then calls the listener.
 */
package zsjh.wj.novel.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Wraps a screen's content with a loading state (at start), the content (showFinish) and an
 * error state (showError) whose tap asks the listener to load again.
 */
public class MyRefreshLayout extends FrameLayout {
    private ProgressBar loadingView;
    private TextView errorView;
    private OnReloadingListener listener;

    public MyRefreshLayout(Context context) {
        this(context, null);
    }

    public MyRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureStateViews();
        showLoading();
    }

    private void ensureStateViews() {
        // The null check means the views are built only once, so show() can run before
        // onFinishInflate without adding duplicate state views.
        if (loadingView != null) {
            return;
        }
        loadingView = new ProgressBar(getContext());
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorView = new TextView(getContext());
        errorView.setText("加载失败，点击重试");
        errorView.setGravity(Gravity.CENTER);
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                if (listener != null) {
                    listener.onReloading();
                }
            }
        });
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void show(boolean content, boolean loading, boolean error) {
        ensureStateViews();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child other than the two state views counts as content, including children
            // added after inflation.
            if (child != loadingView && child != errorView) {
                child.setVisibility(content ? VISIBLE : GONE);
            }
        }
        loadingView.setVisibility(loading ? VISIBLE : GONE);
        errorView.setVisibility(error ? VISIBLE : GONE);
    }

    public void showLoading() {
        show(false, true, false);
    }

    public void showFinish() {
        show(true, false, false);
    }

    public void showError() {
        show(false, false, true);
    }

    public void setOnReloadingListener(OnReloadingListener listener) {
        this.listener = listener;
    }

    /** Called when the error view is tapped; callers implement either name. */
    public interface OnReloadingListener {
        /**
         * onReloading forwards to onReload by default, so an implementation that overrides either
         * one gets called. If it overrides neither, a tap only shows loading.
         */
        default void onReloading() {
            onReload();
        }

        default void onReload() {
        }
    }
}
