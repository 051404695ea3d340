/*
 * Binds one row per adapter entry by reading the entry's data as a tag. It always sets the name,
 * then either loads the icon or hides it. Rows are recycled through convertView, so both branches
 * set the icon's visibility and a reused row never keeps the previous tag's state.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.pelverix.R;
import com.pelverix.model.BookTag;
import com.pelverix.util.ImageLoader;

/**
 * Grid of book tags (icon and name) above the book list.
 */
public class BookTagAdapter extends ListAdapterBase<AdapterEntity, Object> {

    public BookTagAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation happens only when the list offers no recycled row. A reused row still shows
        // the previous tag until the setters below overwrite it.
        if (convertView == null) {
            convertView = inflate(R.layout.item_book_tag_adapter, parent);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.item_book_tag_adapter_icon);
        TextView name = (TextView) convertView.findViewById(R.id.item_book_tag_adapter_name);
        BookTag tag = (BookTag) getItem(position).getData();
        name.setText(tag.getTagName());
        // A null or empty icon string hides the image entirely, so no placeholder appears.
        // Otherwise the default book drawable is passed to the loader along with the URL.
        if (tag.getIcon() != null && tag.getIcon().length() > 0) {
            icon.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(tag.getIcon(), icon, R.drawable.ic_book_default);
        } else {
            icon.setVisibility(View.GONE);
        }
        return convertView;
    }
}
