/*
 * Recycler adapter for recommended book cells. onCreateRow inflates the cell layout, and onBindRow
 * casts the row data to BookItem, then sets the title and loads the cover, with the default book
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
 * Horizontal strip of recommended books (cover and title), e.g. at the end of a comic.
 */
public class BookItemAdapter extends HolderRecyclerAdapter {

    public BookItemAdapter(Context context) {
        super(context);
    }

    @Override
    protected View onCreateRow(ViewGroup parent, int viewType) {
        return inflate(R.layout.item_book_item_adapter, parent);
    }

    @Override
    protected void onBindRow(View view, ItemHolder item, int position) {
        ImageView cover = (ImageView) view.findViewById(R.id.item_book_item_adapter_cover);
        TextView title = (TextView) view.findViewById(R.id.item_book_item_adapter_title);
        // Row data must be a BookItem; any other type fails this cast with a ClassCastException.
        BookItem b = (BookItem) item.getData();
        title.setText(b.getTitle());
        ImageLoader.loadImage(b.getImg(), cover, R.drawable.ic_book_default);
    }
}
