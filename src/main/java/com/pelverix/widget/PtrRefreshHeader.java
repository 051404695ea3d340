/*
 * Implements the pull-to-refresh library's UI callbacks by changing the text of one centered
 * TextView. Reset and prepare show the pull prompt, begin and complete show the refreshing and
 * done texts. During a drag, position changes switch between the pull prompt and the release
 * prompt.
 */
package com.pelverix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * Pull-to-refresh header: tells the user to pull, to release, that it is refreshing and that it is done.
 */
public class PtrRefreshHeader extends LinearLayout implements PtrUIHandler {

    private final TextView textView;

    public PtrRefreshHeader(Context context) {
        this(context, null);
    }

    public PtrRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        float d = getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (50 * d));
        textView = new TextView(context);
        // Text size is in sp.
        textView.setTextSize(13);
        textView.setTextColor(0xff999999);
        textView.setText("下拉刷新");
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public CharSequence getStateText() {
        return textView.getText();
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        textView.setText("下拉刷新");
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        textView.setText("下拉刷新");
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        textView.setText("正在刷新...");
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        textView.setText("刷新完成");
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
        // The text changes only while the finger is down and no refresh runs, so the refreshing
        // and done texts are not overwritten.
        if (!isUnderTouch || frame.isRefreshing()) {
            return;
        }
        int offset = frame.getOffsetToRefresh();
        int pos = indicator.getCurrentPosY();
        // Once the pull reaches the library's refresh offset, the text tells the user that
        // releasing will refresh.
        textView.setText(pos >= offset ? "松开刷新" : "下拉刷新");
    }
}
