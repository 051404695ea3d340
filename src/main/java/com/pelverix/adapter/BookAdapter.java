/*
 * Binds book rows from an AdapterEntity and an optional state. A Book fills the title, an author
 * line, a trimmed intro and the cover. Any other entity shows String.valueOf of itself as the
 * title, with blank fields and the default cover. The all flag picks the second part of the author
 * line: the category name when set, the write-status text otherwise. The check box appears only
 * for a checkable BookItemHolder state.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.pelverix.R;
import com.pelverix.holder.BookItemHolder;
import com.pelverix.model.Book;
import com.pelverix.util.ImageLoader;

/**
 * Rows of books (recommendations, book lists): cover, title, author and category, and the intro; a check box
 * when the row's BookItemHolder is checkable. In "all" mode (the paid/all category lists) the category is shown
 * instead of the author line's word count.
 */
public class BookAdapter extends ListAdapterBase<AdapterEntity, Object> {

    /**
     * Read on every bind, so rows already on screen keep the old author line until they are
     * rebound.
     */
    private boolean all;

    public BookAdapter(Context context) {
        super(context);
    }

    public void setAll(boolean all) {
        this.all = all;
    }

    public boolean isAll() {
        return all;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflate(R.layout.item_book_adapter, parent);
        }
        ImageView cover = (ImageView) convertView.findViewById(R.id.item_book_adapter_cover);
        TextView title = (TextView) convertView.findViewById(R.id.item_book_adapter_title);
        TextView author = (TextView) convertView.findViewById(R.id.item_book_adapter_author);
        TextView desc = (TextView) convertView.findViewById(R.id.item_book_adapter_desc);
        CheckBox check = (CheckBox) convertView.findViewById(R.id.item_book_adapter_check);
        AdapterEntity e = getItem(position).getData();
        Object state = getItem(position).getState();
        if (e instanceof Book) {
            Book b = (Book) e;
            title.setText(b.getBookTitle());
            StringBuilder sb = new StringBuilder();
            if (b.getBookAuthor() != null) {
                sb.append(b.getBookAuthor());
            }
            String extra = all ? b.getCategoryName() : b.getWriteStatusText();
            if (extra != null && extra.length() > 0) {
                // The separator is added only when an author part is already present. Author "A"
                // with extra "B" gives "A | B"; no author gives just "B"; a null or empty extra
                // adds nothing.
                sb.append(sb.length() > 0 ? " | " : "").append(extra);
            }
            author.setText(sb.toString());
            String d = b.getRealBookDesc();
            // A null intro becomes empty text, and surrounding whitespace is trimmed.
            desc.setText(d == null ? "" : d.trim());
            ImageLoader.loadImage(b.getGenericBookCoverURL(), cover, R.drawable.ic_book_default);
        } else {
            // Every field is cleared for non-Book entities so that a recycled row shows nothing
            // left over from a book.
            title.setText(String.valueOf(e));
            author.setText("");
            desc.setText("");
            cover.setImageResource(R.drawable.ic_book_default);
        }
        // Any other state, including null or an uncheckable holder, hides the box.
        if (state instanceof BookItemHolder && ((BookItemHolder) state).isCheckable()) {
            check.setVisibility(View.VISIBLE);
            check.setChecked(((BookItemHolder) state).isChecked());
        } else {
            check.setVisibility(View.GONE);
        }
        return convertView;
    }
}
