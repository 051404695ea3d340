/*
 * Binds recycler rows whose data may be either of two book models, reading each model through its
 * own getters. The holder base class supplies the row view and item. Data of any other type leaves
 * the views untouched, so they keep whatever a recycled row showed before.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.holder.ItemHolder;
import com.pelverix.model.Book;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.util.ImageLoader;

/**
 * Books of a category: cover, title, author, intro, and category, word count and status.
 */
public class ClassifyBookAdapter extends HolderRecyclerAdapter {

    public ClassifyBookAdapter(Context context) {
        super(context);
    }

    @Override
    protected View onCreateRow(ViewGroup parent, int viewType) {
        return inflate(R.layout.item_classify_book_adapter, parent);
    }

    @Override
    protected void onBindRow(View view, ItemHolder item, int position) {
        ImageView cover = (ImageView) view.findViewById(R.id.item_classify_book_adapter_cover);
        TextView title = (TextView) view.findViewById(R.id.item_classify_book_adapter_title);
        TextView author = (TextView) view.findViewById(R.id.item_classify_book_adapter_author);
        TextView desc = (TextView) view.findViewById(R.id.item_classify_book_adapter_desc);
        TextView extra = (TextView) view.findViewById(R.id.item_classify_book_adapter_extra);
        Object obj = item.getData();
        if (obj instanceof BookItem) {
            BookItem b = (BookItem) obj;
            title.setText(b.getTitle());
            author.setText(b.getAuthor() == null ? "" : b.getAuthor());
            // The intro is preferred. A null or empty intro falls back to desc, and a null desc to
            // "".
            desc.setText(b.getIntro() != null && b.getIntro().length() > 0 ? b.getIntro() : (b.getDesc() == null ? "" : b.getDesc()));
            StringBuilder sb = new StringBuilder();
            // Joins the first category, the word count and the status with " | ", skipping the
            // first two when they are absent.
            if (b.getCategories() != null && b.getCategories().size() > 0) {
                sb.append(b.getCategories().get(0)).append(" | ");
            }
            if (b.getWords() > 0) {
                // Integer division truncates: 123456 words give "12万字", and 9800 words give
                // "9800字".
                sb.append(b.getWords() >= 10000 ? (b.getWords() / 10000) + "万字" : b.getWords() + "字").append(" | ");
            }
            // Only status 1 shows "完结". Every other value, including 0, shows "连载".
            sb.append(b.getStatus() == 1 ? "完结" : "连载");
            extra.setText(sb.toString());
            ImageLoader.loadImage(b.getImg(), cover, R.drawable.ic_book_default);
        } else if (obj instanceof Book) {
            Book b = (Book) obj;
            title.setText(b.getBookTitle());
            author.setText(b.getBookAuthor() == null ? "" : b.getBookAuthor());
            desc.setText(b.getRealBookDesc() == null ? "" : b.getRealBookDesc());
            // For this model the extra line holds only the category name.
            extra.setText(b.getCategoryName() == null ? "" : b.getCategoryName());
            ImageLoader.loadImage(b.getGenericBookCoverURL(), cover, R.drawable.ic_book_default);
        }
    }
}
