/*
 * Binds rows of a book list from BookItem data: the title, the author, a description line and the
 * cover. getWrappedItem exposes a row's wrapper so callers can read its entity and state when a
 * row is picked.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.adapter.AdapterItem;
import com.pelverix.R;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.util.ImageLoader;

/**
 * Books of a book list (special series): cover, title, author and intro.
 */
public class BookListAdapter extends ListAdapterBase<AdapterEntity, Object> {

    public BookListAdapter(Context context) {
        super(context);
    }

    /**
     * Public access to the protected getItem.
     */
    public AdapterItem<AdapterEntity, Object> getWrappedItem(int position) {
        return getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflate(R.layout.item_book_list_adapter, parent);
        }
        ImageView cover = (ImageView) convertView.findViewById(R.id.item_book_list_adapter_cover);
        TextView title = (TextView) convertView.findViewById(R.id.item_book_list_adapter_title);
        TextView author = (TextView) convertView.findViewById(R.id.item_book_list_adapter_author);
        TextView desc = (TextView) convertView.findViewById(R.id.item_book_list_adapter_desc);
        BookItem b = (BookItem) getItem(position).getData();
        title.setText(b.getTitle());
        // A null author becomes empty text, so a recycled row keeps no earlier author.
        author.setText(b.getAuthor() == null ? "" : b.getAuthor());
        // A non-empty intro is used first, then desc, then empty text. For example, an empty intro
        // with desc "X" shows "X".
        desc.setText(b.getIntro() != null && b.getIntro().length() > 0 ? b.getIntro() : (b.getDesc() == null ? "" : b.getDesc()));
        ImageLoader.loadImage(b.getImg(), cover, R.drawable.ic_book_default);
        return convertView;
    }
}
