// Replaces the in-house com.core.sdk framework: the title bar of a screen (back icon, title, item views).
package com.core.sdk.core;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen returns one from onActionBarCreate(); the base class binds it to the bar view from
 * inflateActionBarView(), filling that view (a horizontal LinearLayout is expected, it may be
 * empty) with: the left layout (back icon; a click calls onGoBack()), items marked setLeft(true),
 * the title, and the other items. A click on a clickable item calls onActionBarClick(itemView).
 */
public class ActionBarMenu {

    /** Describes one view of the bar. */
    public static class ItemView {
        private final View view;
        private boolean clickable;
        private boolean left;

        public ItemView(View view) {
            this.view = view;
        }

        public View getView() {
            return view;
        }

        public boolean isClickable() {
            return clickable;
        }

        public void setClickable(boolean clickable) {
            this.clickable = clickable;
        }

        public boolean isLeft() {
            return left;
        }

        public void setLeft(boolean left) {
            this.left = left;
        }
    }

    private String title;
    private List<ItemView> items = new ArrayList<ItemView>();
    private ViewGroup viewGroup;
    private LinearLayout leftLayout;
    private ImageView iconView;
    private TextView titleView;
    private LinearLayout itemLayout;
    private View borderView;

    public ActionBarMenu(String title) {
        this.title = title;
    }

    /** Drawable id of the back icon: 0, none is given, so the screen sets its own. */
    public int getIcon() {
        return 0;
    }

    public List<ItemView> getItems() {
        return items;
    }

    public void setItems(List<? extends ItemView> items) {
        this.items = new ArrayList<ItemView>();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    /** The view of the item at that index of setItems (the view given to its ItemView). */
    public View getChildItemView(int index) {
        if (index < 0 || index >= items.size()) {
            return null;
        }
        return items.get(index).getView();
    }

    /** The bar view (the one from inflateActionBarView). */
    public ViewGroup getViewGroup() {
        return viewGroup;
    }

    public LinearLayout getLeftLayout() {
        return leftLayout;
    }

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    /** A 1px line under the bar. */
    public View getBorderView() {
        return borderView;
    }

    private static int dp(Context c, float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, c.getResources().getDisplayMetrics());
    }

    private static void detach(View v) {
        if (v != null && v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }

    /**
     * Fills the bar view and returns the container (bar + border) to place at the top of the
     * screen. A bar view that is not a ViewGroup is wrapped in a LinearLayout.
     */
    public View bind(Context ctx, View barView, final View.OnClickListener onBack, final View.OnClickListener onItemClick) {
        ViewGroup bar;
        if (barView instanceof ViewGroup) {
            bar = (ViewGroup) barView;
        } else {
            LinearLayout ll = new LinearLayout(ctx);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setGravity(Gravity.CENTER_VERTICAL);
            if (barView != null) {
                ll.addView(barView);
            }
            bar = ll;
        }
        if (bar.getLayoutParams() == null) {
            bar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (bar.getMinimumHeight() <= 0) {
            bar.setMinimumHeight(dp(ctx, 48));
        }
        viewGroup = bar;

        // Parts the bar layout may already hold (by id name); the rest is built here.
        leftLayout = findById(ctx, bar, "action_bar_left_linear_layout", LinearLayout.class);
        iconView = findById(ctx, bar, "action_bar_icon", ImageView.class);
        titleView = findById(ctx, bar, "action_bar_title", TextView.class);
        itemLayout = findById(ctx, bar, "action_bar_items", LinearLayout.class);

        ViewGroup row;
        boolean horizontal = bar instanceof LinearLayout && ((LinearLayout) bar).getOrientation() == LinearLayout.HORIZONTAL;
        if (horizontal) {
            row = bar;
        } else {
            LinearLayout r = new LinearLayout(ctx);
            r.setOrientation(LinearLayout.HORIZONTAL);
            r.setGravity(Gravity.CENTER_VERTICAL);
            r.setMinimumHeight(dp(ctx, 48));
            bar.addView(r, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row = r;
        }

        if (leftLayout == null) {
            leftLayout = new LinearLayout(ctx);
        } else {
            detach(leftLayout);
        }
        leftLayout.setOrientation(LinearLayout.HORIZONTAL);
        leftLayout.setGravity(Gravity.CENTER_VERTICAL);
        if (iconView == null) {
            iconView = new ImageView(ctx);
            iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The image's own size plus the padding the screen gives it, at least 40dp (a hidden icon keeps its space).
            iconView.setMinimumWidth(dp(ctx, 40));
            iconView.setMinimumHeight(dp(ctx, 40));
            leftLayout.addView(iconView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBack != null) {
                    onBack.onClick(v);
                }
            }
        });

        boolean newTitle = titleView == null;
        if (newTitle) {
            titleView = new TextView(ctx);
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setTextColor(Color.WHITE);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        }
        titleView.setText(title);

        boolean newItems = itemLayout == null;
        if (newItems) {
            itemLayout = new LinearLayout(ctx);
        }
        itemLayout.setOrientation(LinearLayout.HORIZONTAL);
        itemLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

        row.addView(leftLayout, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        for (final ItemView item : items) {
            if (item.isLeft() && item.getView() != null) {
                detach(item.getView());
                leftLayout.addView(item.getView());
                bindClick(item, onItemClick);
            }
        }
        if (newTitle) {
            row.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        if (newItems) {
            row.addView(itemLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        for (final ItemView item : items) {
            if (!item.isLeft() && item.getView() != null) {
                detach(item.getView());
                itemLayout.addView(item.getView());
                bindClick(item, onItemClick);
            }
        }

        LinearLayout container = new LinearLayout(ctx);
        container.setOrientation(LinearLayout.VERTICAL);
        detach(bar);
        container.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        borderView = new View(ctx);
        borderView.setBackgroundColor(0x1a000000);
        container.addView(borderView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return container;
    }

    private static <T extends View> T findById(Context ctx, View root, String name, Class<T> type) {
        int id = ctx.getResources().getIdentifier(name, "id", ctx.getPackageName());
        if (id == 0) {
            return null;
        }
        View v = root.findViewById(id);
        return type.isInstance(v) ? type.cast(v) : null;
    }

    private static void bindClick(final ItemView item, final View.OnClickListener onItemClick) {
        if (item.isClickable()) {
            item.getView().setClickable(true);
            item.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClick != null) {
                        onItemClick.onClick(v);
                    }
                }
            });
        }
    }
}
