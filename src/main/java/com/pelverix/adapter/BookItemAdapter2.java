/*
 * Recycler adapter for related-book cells. onCreateRow inflates the cell, and onBindRow casts the
 * row data to BookItem, then sets the title, the author and the cover, with the default book
 * drawable as fallback.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.holder.ItemHolder;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.util.ImageLoader;

/**
 * Horizontal strip of related books on the book detail page: cover, title and author.
 */
public class BookItemAdapter2 extends HolderRecyclerAdapter {

    public BookItemAdapter2(Context context) {
        super(context);
    }

    @Override
    protected View onCreateRow(ViewGroup parent, int viewType) {
        return inflate(R.layout.item_book_item_adapter2, parent);
    }

    @Override
    protected void onBindRow(View view, ItemHolder item, int position) {
        ImageView cover = (ImageView) view.findViewById(R.id.item_book_item_adapter2_cover);
        TextView title = (TextView) view.findViewById(R.id.item_book_item_adapter2_title);
        TextView author = (TextView) view.findViewById(R.id.item_book_item_adapter2_author);
        BookItem b = (BookItem) item.getData();
        title.setText(b.getTitle());
        // A null author becomes empty text, so a recycled cell drops the previous book's author.
        author.setText(b.getAuthor() == null ? "" : b.getAuthor());
        ImageLoader.loadImage(b.getImg(), cover, R.drawable.ic_book_default);
    }
}
