package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.pelverix.R;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.util.ImageLoader;

/**
 * Grid of books of a featured row (cover and title), a given number of columns wide.
 */
public class BookItemAdapter3 extends ListAdapterBase<AdapterEntity, Object> {

    private final int columns;

    public BookItemAdapter3(Context context, int columns) {
        super(context);
        this.columns = columns;
    }

    public int getColumns() {
        return columns;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflate(R.layout.item_book_item_adapter3, parent);
        }
        ImageView cover = (ImageView) convertView.findViewById(R.id.item_book_item_adapter3_cover);
        TextView title = (TextView) convertView.findViewById(R.id.item_book_item_adapter3_title);
        BookItem b = (BookItem) getItem(position).getData();
        title.setText(b.getTitle());
        ImageLoader.loadImage(b.getImg(), cover, R.drawable.ic_book_default);
        return convertView;
    }
}
