/*
 * Builds one featured row as a vertical stack of book rows inside the row's own ViewGroup.
 * bindViews keeps that ViewGroup, bindData rebuilds all of its children from the data list on
 * every bind, and loadImages then fills in the covers. loadImages matches child i to book i, so it
 * has to run after bindData on the same data. Tapping a book row opens the detail screen for that
 * book.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.model.Book;
import com.pelverix.util.ImageLoader;

import java.util.List;

/**
 * Featured row listing books one under another (cover, title, author, intro) in a vertical ViewGroup; a tap opens
 * the book. Its simple name is also the "from" tag the featured rows pass to the book detail screen.
 */
public class HotListHolder extends HotHolderBase<List<Book>> {

    /**
     * Set by bindViews. bindData uses it without a null check, so bindViews must run before any
     * bind.
     */
    private ViewGroup container;

    @Override
    public void bindViews(View convertView) {
        container = (ViewGroup) convertView;
    }

    @Override
    public void bindData() {
        // Clears the rows of an earlier bind first, so a recycled row never shows old books. When
        // the data is null, the container is left empty.
        container.removeAllViews();
        List<Book> books = getData();
        if (books == null) {
            return;
        }
        final Context context = container.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (final Book b : books) {
            // attachToRoot is false: the row picks up the container's layout params, but it is
            // only added by the explicit addView below.
            View row = inflater.inflate(R.layout.item_book_list_adapter, container, false);
            ((TextView) row.findViewById(R.id.item_book_list_adapter_title)).setText(b.getBookTitle());
            ((TextView) row.findViewById(R.id.item_book_list_adapter_author)).setText(b.getBookAuthor() == null ? "" : b.getBookAuthor());
            // A null description is shown as empty. Any other description is trimmed of
            // surrounding whitespace.
            String desc = b.getRealBookDesc();
            ((TextView) row.findViewById(R.id.item_book_list_adapter_desc)).setText(desc == null ? "" : desc.trim());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each row's listener captures its own final book b, so a tap opens that row's
                    // book and not the last one in the list.
                    context.startActivity(BookDetailsActivity.buildIntentWithTitle(context, b.getBookID(), b.getBookTitle(),
                            HotListHolder.class.getSimpleName()));
                }
            });
            container.addView(row);
        }
    }

    @Override
    public void loadImages() {
        List<Book> books = getData();
        if (books == null || container == null) {
            return;
        }
        // Stops at whichever is smaller, the list or the child count. For example, 3 books with 3
        // children loads covers 0 to 2, and 3 books with only 2 children loads 0 to 1.
        for (int i = 0; i < books.size() && i < container.getChildCount(); i++) {
            ImageView cover = (ImageView) container.getChildAt(i).findViewById(R.id.item_book_list_adapter_cover);
            ImageLoader.loadImage(books.get(i).getGenericBookCoverURL(), cover, R.drawable.ic_book_default);
        }
    }
}
