/*
 * Lists past search keywords, one per row. A row shows the text of a StringItem and falls back to
 * the entity's string form for other kinds of data.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.pelverix.R;
import com.pelverix.model.StringItem;

/**
 * Past search keywords.
 */
public class SearchHistoryAdapter extends ListAdapterBase<AdapterEntity, Object> {

    public SearchHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflate(R.layout.item_search_history_adapter, parent);
        }
        TextView text = (TextView) convertView.findViewById(R.id.item_search_history_adapter_text);
        AdapterEntity e = getItem(position).getData();
        // Data that is not a StringItem is shown with String.valueOf, which prints "null" for a
        // missing entity.
        text.setText(e instanceof StringItem ? ((StringItem) e).getStr() : String.valueOf(e));
        return convertView;
    }
}
