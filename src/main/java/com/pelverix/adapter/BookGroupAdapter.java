/*
 * Binds shelf-group rows. Each row's data is cast directly to BookGroup for its name, and a
 * CheckState state both reveals the check box and sets whether it is checked.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.pelverix.R;
import com.pelverix.holder.CheckState;
import com.pelverix.model.BookGroup;

/**
 * Shelf groups to move books into: the group name, checked when it is the chosen one.
 */
public class BookGroupAdapter extends ListAdapterBase<AdapterEntity, Object> {

    public BookGroupAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflate(R.layout.item_book_group_adapter, parent);
        }
        TextView name = (TextView) convertView.findViewById(R.id.item_book_group_adapter_name);
        CheckBox check = (CheckBox) convertView.findViewById(R.id.item_book_group_adapter_check);
        BookGroup g = (BookGroup) getItem(position).getData();
        name.setText(g.getGroupName());
        Object state = getItem(position).getState();
        // Any state that is not a CheckState, null included, hides the box and leaves it
        // unchecked, so a recycled row keeps no earlier check.
        check.setVisibility(state instanceof CheckState ? View.VISIBLE : View.GONE);
        check.setChecked(state instanceof CheckState && ((CheckState) state).isChecked());
        return convertView;
    }
}
