/*
 * Search-result rows on HolderListAdapter. addBook wraps each BookItem with a null state, attaches
 * its CheckableBookHolder as the holder, and registers the row's listener. The add button shows
 * only when both a listener and a CheckableBookHolder exist, and its text and enabled state follow
 * the holder's checked flag. A click passes the row position on through fireAction. The adapter
 * never checks the holder itself, so the button reads 已添加 only after the holder is checked and the
 * row is rebound.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.holder.CheckableBookHolder;
import com.pelverix.holder.ItemActionListener;
import com.pelverix.holder.ItemHolder;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.util.ImageLoader;

/**
 * Online search results: cover, title, author, intro and an add button (shown when the search picks books for a
 * book list; "已添加" once the book's CheckableBookHolder is checked). The holder is the row's getHolder().
 */
public class BookResultAdapter extends HolderListAdapter {

    public BookResultAdapter(Context context) {
        super(context);
    }

    public void addBook(BookItem book, CheckableBookHolder holder, ItemActionListener listener) {
        // The state stays null because the checkable state travels in the holder slot instead.
        ItemHolder item = new ItemHolder(book, null);
        item.setHolder(holder);
        addItem(item, listener);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflate(R.layout.item_book_result_adapter, parent);
        }
        ImageView cover = (ImageView) convertView.findViewById(R.id.item_book_result_adapter_cover);
        TextView title = (TextView) convertView.findViewById(R.id.item_book_result_adapter_title);
        TextView author = (TextView) convertView.findViewById(R.id.item_book_result_adapter_author);
        TextView desc = (TextView) convertView.findViewById(R.id.item_book_result_adapter_desc);
        TextView add = (TextView) convertView.findViewById(R.id.item_book_result_adapter_add);
        ItemHolder item = getItem(position);
        BookItem book = (BookItem) item.getData();
        title.setText(book.getTitle());
        author.setText(book.getAuthor());
        // Falls back to desc when the intro is null or empty.
        desc.setText(book.getIntro() != null && book.getIntro().length() > 0 ? book.getIntro() : book.getDesc());
        ImageLoader.loadImage(book.getImg(), cover, R.drawable.ic_book_default);
        if (getActionListener(position) != null && item.getHolder() instanceof CheckableBookHolder) {
            boolean checked = ((CheckableBookHolder) item.getHolder()).isChecked();
            add.setVisibility(View.VISIBLE);
            add.setText(checked ? "已添加" : "添加");
            // Disabled once checked, so the same book cannot be added again from this button.
            add.setEnabled(!checked);
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked view and the row position go to the row's listener.
                    fireAction(position, v, position);
                }
            });
        } else {
            // Hidden whenever the row lacks a listener or a CheckableBookHolder, so a recycled row
            // never shows a stale button.
            add.setVisibility(View.GONE);
        }
        return convertView;
    }
}
