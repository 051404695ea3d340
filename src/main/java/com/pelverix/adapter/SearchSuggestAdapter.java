/*
 * Mixes section headers and suggestions in one list, chosen by each row's entity type.
 * LenovoAddressItem rows are drawn as headers from their own layout and cannot be clicked, while
 * Book and StringItem rows share the suggestion layout. The view type reported for each position
 * lets the list reuse a row only for another row of the same kind.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.model.LenovoAddressItem;
import com.pelverix.model.StringItem;

/**
 * Suggestions while typing a search: section headers ("本地书架", "在线书库"), shelf books and online keywords.
 */
public class SearchSuggestAdapter extends ListAdapterBase<AdapterEntity, Object> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public SearchSuggestAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns, here TYPE_HEADER and
        // TYPE_ITEM.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getData() instanceof LenovoAddressItem ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers are disabled so taps on them are not delivered as item clicks.
        return getItemViewType(position) == TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterEntity e = getItem(position).getData();
        if (getItemViewType(position) == TYPE_HEADER) {
            // Any view handed back here is a header view, because the two view types keep the
            // layouts apart when rows are recycled.
            if (convertView == null) {
                convertView = inflate(R.layout.item_search_suggest_adapter_header, parent);
            }
            TextView name = (TextView) convertView.findViewById(R.id.item_search_suggest_adapter_header_name);
            name.setText(((LenovoAddressItem) e).getName());
            return convertView;
        }
        if (convertView == null) {
            convertView = inflate(R.layout.item_search_suggest_adapter, parent);
        }
        TextView title = (TextView) convertView.findViewById(R.id.item_search_suggest_adapter_title);
        TextView extra = (TextView) convertView.findViewById(R.id.item_search_suggest_adapter_extra);
        if (e instanceof Book) {
            Book b = (Book) e;
            title.setText(b.getBookTitle());
            // A book without an author shows an empty second line.
            extra.setText(b.getBookAuthor() == null ? "" : b.getBookAuthor());
        } else if (e instanceof StringItem) {
            title.setText(((StringItem) e).getStr());
            extra.setText("");
        } else {
            // Any other entity falls back to its string form.
            title.setText(String.valueOf(e));
            extra.setText("");
        }
        return convertView;
    }
}
