/*
 * Gives the list two view types so that divider Views and inflated check rows are each recycled
 * only into rows of their own kind. isEnabled reuses that split, so only check rows can be
 * clicked. getView then either sizes and colours a plain View as a divider, or fills the inflated
 * row's text and check box from its SettingCheckItem.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.SettingCheckItem;
import com.pelverix.model.SettingLineItemB;
import com.pelverix.model.SettingLineItemS;

/**
 * Choice list of a reader setting: checkable rows separated by thin lines (SettingLineItemS) and wide gaps (SettingLineItemB).
 */
public class SettingAdapter extends HolderListAdapter {

    public SettingAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a check row and type 0 is any other data. Both values stay below the count of
        // 2 above, so the list hands getView only a convertView of the matching kind.
        return getItem(position).getData() instanceof SettingCheckItem ? 1 : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object obj = getItem(position).getData();
        if (!(obj instanceof SettingCheckItem)) {
            if (convertView == null) {
                convertView = new View(context);
            }
            float d = context.getResources().getDisplayMetrics().density;
            boolean big = obj instanceof SettingLineItemB;
            convertView.setBackgroundColor(big ? 0xfff2f2f2 : 0xffe0e0e0);
            // Heights are in pixels, scaled by density. At density 3 a wide gap is 30 px and a
            // thin line is 1 px (0.5*3 = 1.5, cut to 1). At density 1 the cast gives 0, so
            // Math.max keeps the line at 1 px.
            int h = big ? (int) (10 * d) : Math.max(1, (int) (0.5f * d));
            if (obj instanceof SettingLineItemS || big) {
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, h));
            }
            return convertView;
        }
        if (convertView == null) {
            convertView = inflate(R.layout.item_setting_adapter, parent);
        }
        TextView text = (TextView) convertView.findViewById(R.id.item_setting_adapter_text);
        CheckBox check = (CheckBox) convertView.findViewById(R.id.item_setting_adapter_check);
        SettingCheckItem item = (SettingCheckItem) obj;
        text.setText(item.getText());
        check.setChecked(item.isCheck());
        return convertView;
    }
}
