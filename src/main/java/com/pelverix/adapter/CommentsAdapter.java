/*
 * Reads each entry's data as a comment and fills three texts, turning nulls into empty strings so
 * recycled rows are fully overwritten.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.pelverix.R;
import com.pelverix.model.Comments;

/**
 * The user's comments: title, text and date.
 */
public class CommentsAdapter extends ListAdapterBase<AdapterEntity, Object> {

    public CommentsAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation happens only when no recycled row is given. The view lookups below run on
        // every bind.
        if (convertView == null) {
            convertView = inflate(R.layout.item_comments_adapter, parent);
        }
        TextView title = (TextView) convertView.findViewById(R.id.item_comments_adapter_title);
        TextView content = (TextView) convertView.findViewById(R.id.item_comments_adapter_content);
        TextView date = (TextView) convertView.findViewById(R.id.item_comments_adapter_date);
        // The cast expects every entry to hold a Comments object; any other data throws
        // ClassCastException.
        Comments c = (Comments) getItem(position).getData();
        title.setText(c.getTitle() == null ? "" : c.getTitle());
        content.setText(c.getContent() == null ? "" : c.getContent());
        date.setText(c.getDate() == null ? "" : c.getDate());
        return convertView;
    }
}
