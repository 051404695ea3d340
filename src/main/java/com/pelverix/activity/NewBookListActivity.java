package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.pelverix.api.Api;
import com.pelverix.enums.BookReqType;
import com.pelverix.model.Book;

import java.util.List;

/**
 * The books of an author (BookReqType.Author, value = the author's name) or of a tag (BookReqType.Tag,
 * value = the tag id), opened from the book detail screen.
 */
public class NewBookListActivity extends SimpleListActivity {

    public static Intent createIntent(Context context, int reqType, String value, String title) {
        Intent intent = new Intent(context, NewBookListActivity.class);
        intent.putExtra("req_type", reqType);
        intent.putExtra("value", value);
        intent.putExtra("title", title);
        return intent;
    }

    @Override
    protected String getScreenTitle() {
        String t = getIntent().getStringExtra("title");
        return t == null ? "书单" : t;
    }

    @Override
    protected List<Row> loadRows() throws Exception {
        int type = getIntent().getIntExtra("req_type", BookReqType.Author.value);
        String value = getIntent().getStringExtra("value");
        if (type == BookReqType.Tag.value) {
            return ScreenRows.bookRows(ScreenRows.array(
                    Api.call("CategoryBooks", "categoryId", "", "label", value, "order", 1, "page", 1), "books"));
        }
        List<Row> rows = ScreenRows.bookRows(ScreenRows.array(
                Api.call("KeyWordSearch", "kw", value, "page", 1, "size", 50), "books"));
        // the keyword also matches titles and intros: keep the author's own books
        for (int i = rows.size() - 1; i >= 0; i--) {
            Book b = (Book) rows.get(i).data;
            if (value != null && b.getBookAuthor() != null && b.getBookAuthor().length() > 0
                    && !b.getBookAuthor().contains(value)) {
                rows.remove(i);
            }
        }
        return rows;
    }
}
