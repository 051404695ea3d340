/*
 * Fills each row from a line model: its text, a check that mirrors the line's selected flag, and
 * an optional arrow, while the extra text is always hidden. Nothing here changes the selection, so
 * picking a row means updating the line models and redrawing.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.pelverix.R;
import com.pelverix.model.UserCenterItemLine;

/**
 * Choice rows (storage directories, page-turn effects, screen timeouts, voices): the text and a check on the chosen one.
 */
public class DirectoryListAdapter extends ListAdapterBase<AdapterEntity, Object> {

    public DirectoryListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflate(R.layout.item_directory_list_adapter, parent);
        }
        TextView text = (TextView) convertView.findViewById(R.id.item_directory_list_adapter_text);
        TextView extra = (TextView) convertView.findViewById(R.id.item_directory_list_adapter_extra);
        CheckBox check = (CheckBox) convertView.findViewById(R.id.item_directory_list_adapter_check);
        ImageView arrow = (ImageView) convertView.findViewById(R.id.item_directory_list_adapter_arrow);
        UserCenterItemLine line = (UserCenterItemLine) getItem(position).getData();
        text.setText(line.getText());
        // Hidden on every bind because these rows never use the second text.
        extra.setVisibility(View.GONE);
        check.setChecked(line.isSelected());
        // Visibility and image both come from the same flag, and the image is set only when the
        // arrow is shown.
        arrow.setVisibility(line.isShowArraw() ? View.VISIBLE : View.GONE);
        if (line.isShowArraw()) {
            arrow.setImageResource(R.drawable.ic_adapter_arrow);
        }
        return convertView;
    }
}
