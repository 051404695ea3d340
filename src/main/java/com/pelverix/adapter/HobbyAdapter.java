/*
 * Lists the reading preferences, each a BookHobby with a CheckState. A row shows the name and a
 * checkbox whose tick comes only from the row's state, so the screen changes the choice by
 * updating the states and refreshing.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.holder.CheckState;
import com.pelverix.model.BookHobby;

/**
 * Reading preference choices (male, female, both), one checked.
 */
public class HobbyAdapter extends ListAdapterBase<BookHobby, CheckState> {

    public HobbyAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflate(R.layout.item_hobby_adapter, parent);
        }
        TextView name = (TextView) convertView.findViewById(R.id.item_hobby_adapter_name);
        CheckBox check = (CheckBox) convertView.findViewById(R.id.item_hobby_adapter_check);
        name.setText(getItem(position).getData().getName());
        CheckState state = getItem(position).getState();
        // A row added without a state shows unticked instead of failing.
        check.setChecked(state != null && state.isChecked());
        return convertView;
    }
}
