/*
 * List adapter for a grid of BookItem cells that binds each cell's title and cover, with the
 * default book drawable as the fallback image. getAdapterItem hands a row's wrapper to outside
 * callers, and BookItemAdapter3 reuses this binding unchanged.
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
 * Grid of recommended books: cover and title.
 */
public class BookItemGridAdapter extends ListAdapterBase<AdapterEntity, Object> {

    public BookItemGridAdapter(Context context) {
        super(context);
    }

    /**
     * Public access to the protected getItem, giving a row's entity and state together.
     */
    public AdapterItem<AdapterEntity, Object> getAdapterItem(int position) {
        return getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflate(R.layout.item_book_item_grid_adapter, parent);
        }
        ImageView cover = (ImageView) convertView.findViewById(R.id.item_book_item_grid_adapter_cover);
        TextView title = (TextView) convertView.findViewById(R.id.item_book_item_grid_adapter_title);
        // The adapter's type allows any AdapterEntity, but this cast needs every row to hold a
        // BookItem.
        BookItem b = (BookItem) getItem(position).getData();
        title.setText(b.getTitle());
        ImageLoader.loadImage(b.getImg(), cover, R.drawable.ic_book_default);
        return convertView;
    }
}
