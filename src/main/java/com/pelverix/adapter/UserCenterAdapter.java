/*
 * Sorts each UserCenterItem into two view types. empty_line and empty_line_max become type 0,
 * plain spacer Views sized in getView; every other item type is type 1, a row inflated from one
 * layout. isEnabled makes the spacers and the empty_item text row unclickable. Because type 1 rows
 * are recycled between entries, getView first hides the extra text and the red point and sets icon
 * and arrow visibility per entry.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.TaskItemExtraInfo;
import com.pelverix.model.UserCenterItem;

/**
 * Menu of the user center: spacers, entries with an icon and title (message and task center with a red point
 * while something is unread), and a free text row (build info).
 */
public class UserCenterAdapter extends HolderListAdapter {

    public UserCenterAdapter(Context context) {
        super(context);
    }

    /**
     * Every entry's data must be a UserCenterItem; all the methods below reach it through this
     * unchecked cast.
     */
    private UserCenterItem entity(int position) {
        return (UserCenterItem) getItem(position).getData();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        UserCenterItem.Item_Type t = entity(position).getItemType();
        return t == UserCenterItem.Item_Type.empty_line || t == UserCenterItem.Item_Type.empty_line_max ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == 1 && entity(position).getItemType() != UserCenterItem.Item_Type.empty_item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserCenterItem item = entity(position);
        if (getItemViewType(position) == 0) {
            if (convertView == null) {
                convertView = new View(context);
                // The colour is set only when the View is first made. A recycled type 0 View is
                // always an earlier spacer and already carries it.
                convertView.setBackgroundColor(0xfff2f2f2);
            }
            float d = context.getResources().getDisplayMetrics().density;
            // At density 2, empty_line_max is 20 px and empty_line is 1 px (0.5*2). Math.max keeps
            // the thin line at least 1 px on low densities.
            int h = item.getItemType() == UserCenterItem.Item_Type.empty_line_max ? (int) (10 * d) : Math.max(1, (int) (0.5f * d));
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, h));
            return convertView;
        }
        if (convertView == null) {
            convertView = inflate(R.layout.item_user_center_adapter, parent);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.item_user_center_adapter_icon);
        TextView title = (TextView) convertView.findViewById(R.id.item_user_center_adapter_title);
        TextView extra = (TextView) convertView.findViewById(R.id.item_user_center_adapter_extra);
        ImageView point = (ImageView) convertView.findViewById(R.id.item_user_center_adapter_point);
        ImageView arrow = (ImageView) convertView.findViewById(R.id.item_user_center_adapter_arrow);
        extra.setVisibility(View.GONE);
        point.setVisibility(View.GONE);
        // empty_item is the free text row. It shows its extra value as the title, with no icon or
        // arrow, and returns before the fields below are bound.
        if (item.getItemType() == UserCenterItem.Item_Type.empty_item) {
            icon.setVisibility(View.GONE);
            arrow.setVisibility(View.GONE);
            title.setText(item.getExtra() == null ? "" : String.valueOf(item.getExtra()));
            return convertView;
        }
        // An icon resource id of 0 or less means the row has no icon.
        icon.setVisibility(item.getIcon() > 0 ? View.VISIBLE : View.GONE);
        if (item.getIcon() > 0) {
            icon.setImageResource(item.getIcon());
        }
        title.setText(item.getTitle());
        arrow.setVisibility(View.VISIBLE);
        arrow.setImageResource(R.drawable.ic_adapter_arrow);
        // The red point shows only when extra is a TaskItemExtraInfo flagged to show it. The dot
        // is a red oval drawn in code, so no image resource is needed.
        if (item.getExtra() instanceof TaskItemExtraInfo && ((TaskItemExtraInfo) item.getExtra()).isShowReadPoint()) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(0xffff3b30);
            point.setImageDrawable(dot);
            point.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
