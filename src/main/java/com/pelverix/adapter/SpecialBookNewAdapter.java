/*
 * Binds each entry's Book to a cover, title and author row, inflating the layout only when the
 * list has no View to recycle. Every entry's data must be a Book, because getView casts it without
 * a check.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.util.ImageLoader;

/**
 * Books picked for a new book list: cover, title and author (a swipe deletes a row).
 */
public class SpecialBookNewAdapter extends ListAdapterBase<AdapterEntity, Object> {

    public SpecialBookNewAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflate(R.layout.item_special_book_new_adapter, parent);
        }
        ImageView cover = (ImageView) convertView.findViewById(R.id.item_special_book_new_adapter_cover);
        TextView title = (TextView) convertView.findViewById(R.id.item_special_book_new_adapter_title);
        TextView author = (TextView) convertView.findViewById(R.id.item_special_book_new_adapter_author);
        Book b = (Book) getItem(position).getData();
        title.setText(b.getBookTitle());
        author.setText(b.getBookAuthor() == null ? "" : b.getBookAuthor());
        // The cover comes from the book's generic cover URL, and ic_book_default is handed to the
        // loader as the default image.
        ImageLoader.loadImage(b.getGenericBookCoverURL(), cover, R.drawable.ic_book_default);
        return convertView;
    }
}
