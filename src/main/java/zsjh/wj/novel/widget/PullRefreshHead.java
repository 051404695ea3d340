package zsjh.wj.novel.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * Pull-to-refresh header of the feed pages; type 1 pictures, 2 videos, 3 jokes names what is
 * being refreshed.
 */
public class PullRefreshHead extends FrameLayout implements PtrUIHandler {
    private static final String[] KINDS = {"内容", "图片", "视频", "段子"};
    private final TextView textView;
    private final String kind;

    public PullRefreshHead(Context context, int type) {
        super(context);
        kind = KINDS[type >= 0 && type < KINDS.length ? type : 0];
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
        textView.setPadding(0, pad, 0, pad);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        textView.setText("下拉刷新" + kind);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        textView.setText("下拉刷新" + kind);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        textView.setText("下拉刷新" + kind);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        textView.setText("正在刷新" + kind + "...");
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        textView.setText("刷新完成");
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
        if (status == PtrFrameLayout.PTR_STATUS_PREPARE && isUnderTouch) {
            textView.setText(indicator.isOverOffsetToRefresh() ? "松开刷新" + kind : "下拉刷新" + kind);
        }
    }
}
