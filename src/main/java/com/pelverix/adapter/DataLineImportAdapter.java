/*
 * Shows each entry's step data as a title, a text and an optional image. All rows are disabled, so
 * the list reads like a static guide.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.DataLineImportItem;

/**
 * Steps of the USB import guide: step title, instructions and picture.
 */
public class DataLineImportAdapter extends HolderListAdapter {

    public DataLineImportAdapter(Context context) {
        super(context);
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position makes rows neither clickable nor highlighted on tap.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflate(R.layout.item_data_line_import_adapter, parent);
        }
        TextView title = (TextView) convertView.findViewById(R.id.item_data_line_import_adapter_title);
        TextView desc = (TextView) convertView.findViewById(R.id.item_data_line_import_adapter_desc);
        ImageView img = (ImageView) convertView.findViewById(R.id.item_data_line_import_adapter_img);
        DataLineImportItem item = (DataLineImportItem) getItem(position).getData();
        title.setText(item.getTitle());
        desc.setText(item.getDesc());
        // A drawable id of 0 means no image. The image is cleared explicitly so a recycled row
        // doesn't keep the previous step's picture.
        if (item.getDrawable() != 0) {
            img.setImageResource(item.getDrawable());
        } else {
            img.setImageDrawable(null);
        }
        return convertView;
    }
}
