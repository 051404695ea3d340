/*
 * Builds each font row from a ReadFontItem and a ReadFontStatus whose UI state code picks the
 * controls. Downloaded or in-use fonts get a checkbox, missing ones a download button and
 * downloading ones a percentage. Tapping download reaches the row's listener through fireAction
 * with the row position.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.ReadFontItem;
import com.pelverix.model.ReadFontStatus;

/**
 * Reader fonts. State codes (BookReadChoiceFontActivity): 0 downloaded, 1 in use (checked), 2 not downloaded
 * (a download button that tells the row's listener), 3 downloading (progress in %).
 */
public class ReadFontAdapter extends HolderListAdapter {

    public ReadFontAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflate(R.layout.item_read_font_adapter, parent);
        }
        TextView name = (TextView) convertView.findViewById(R.id.item_read_font_adapter_name);
        TextView desc = (TextView) convertView.findViewById(R.id.item_read_font_adapter_desc);
        TextView size = (TextView) convertView.findViewById(R.id.item_read_font_adapter_size);
        TextView action = (TextView) convertView.findViewById(R.id.item_read_font_adapter_action);
        CheckBox check = (CheckBox) convertView.findViewById(R.id.item_read_font_adapter_check);
        ReadFontItem item = (ReadFontItem) getItem(position).getData();
        ReadFontStatus status = (ReadFontStatus) getItem(position).getState();
        name.setText(item.getNameCN());
        desc.setText(item.getDesc() == null ? "" : item.getDesc());
        // An empty or missing description hides the line so the row does not keep blank space.
        desc.setVisibility(item.getDesc() == null || item.getDesc().length() == 0 ? View.GONE : View.VISIBLE);
        // The size is taken as bytes and shown in megabytes with one decimal: 3145728 bytes gives
        // "3.0M". A zero or negative size shows nothing.
        size.setText(item.getSize() > 0 ? String.format(java.util.Locale.CHINA, "%.1fM", item.getSize() / 1024f / 1024f) : "");
        // A row without a status is drawn as downloaded (code 0).
        int s = status == null ? 0 : status.getStateUI();
        check.setVisibility(s == 0 || s == 1 ? View.VISIBLE : View.GONE);
        // Only the in-use font (code 1) is ticked; a downloaded one shows an empty box.
        check.setChecked(s == 1);
        // Cleared first because a recycled row may still hold a download handler from another
        // position.
        action.setOnClickListener(null);
        if (s == 2) {
            action.setVisibility(View.VISIBLE);
            action.setText("下载");
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row position is passed as the only argument, so row 2 gives args [2].
                    fireAction(position, v, position);
                }
            });
        } else if (s == 3) {
            action.setVisibility(View.VISIBLE);
            // status is not null here, since code 3 only comes from a real status; progress 45
            // shows "45%".
            action.setText(status.getProgress() + "%");
        } else {
            action.setVisibility(View.GONE);
        }
        return convertView;
    }
}
