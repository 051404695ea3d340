// Stands in for swipemenulistview's SwipeMenuView: the row of menu buttons behind a list row.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SwipeMenuView extends LinearLayout implements View.OnClickListener {
    public interface OnSwipeItemClickListener {
        void onItemClick(SwipeMenuView view, SwipeMenu menu, int index);
    }

    private final SwipeMenu menu;
    private OnSwipeItemClickListener listener;
    private int position;

    public SwipeMenuView(SwipeMenu menu) {
        super(menu.getContext());
        this.menu = menu;
        setOrientation(HORIZONTAL);
        int index = 0;
        for (SwipeMenuItem item : menu.getMenuItems()) {
            addView(createItem(item, index++));
        }
    }

    private View createItem(SwipeMenuItem item, int index) {
        Context context = getContext();
        LinearLayout parent = new LinearLayout(context);
        parent.setId(index);
        parent.setGravity(Gravity.CENTER);
        parent.setOrientation(VERTICAL);
        parent.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
        if (item.getBackground() != null) {
            parent.setBackground(item.getBackground());
        }
        int[] p = item.getPadding();
        parent.setPadding(p[0], p[1], p[2], p[3]);
        parent.setOnClickListener(this);
        if (item.getIcon() != null) {
            ImageView iv = new ImageView(context);
            iv.setImageDrawable(item.getIcon());
            parent.addView(iv);
        }
        if (!TextUtils.isEmpty(item.getTitle())) {
            TextView tv = new TextView(context);
            tv.setText(item.getTitle());
            tv.setGravity(Gravity.CENTER);
            if (item.getTitleSize() > 0) {
                tv.setTextSize(item.getTitleSize());
            }
            tv.setTextColor(item.getTitleColor());
            parent.addView(tv);
        }
        return parent;
    }

    /** Sum of the item widths. */
    public int getMenuWidth() {
        int w = 0;
        for (SwipeMenuItem item : menu.getMenuItems()) {
            w += item.getWidth();
        }
        return w;
    }

    @Override
    public void onClick(View v) {
        // A click reaches the listener whether or not the row's menu is open in this stub; the
        // library's SwipeMenuView passes it on only while its layout is open.
        if (listener != null) {
            listener.onItemClick(this, menu, v.getId());
        }
    }

    public void setOnSwipeItemClickListener(OnSwipeItemClickListener listener) {
        this.listener = listener;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
