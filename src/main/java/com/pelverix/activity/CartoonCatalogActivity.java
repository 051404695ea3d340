/*
 * Loads the comic's chapter list through ChapterStatusCodes.fetchChapterInfos and shows each
 * chapter with its price, keeping the chapter object as the row data. A tap starts
 * CartoonReadingActivity at that chapter's id. The book is read from the intent in
 * onScreenCreated, which must run before loadRows.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.task.online.ChapterStatusCodes;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapters of a comic; a tap opens the comic reader at that chapter.
 */
public class CartoonCatalogActivity extends SimpleListActivity {

    private Book book;

    public static Intent createIntent(Context context, Book book) {
        Intent intent = new Intent(context, CartoonCatalogActivity.class);
        intent.putExtra("book", book);
        return intent;
    }

    @Override
    protected void onScreenCreated() {
        book = (Book) getIntent().getSerializableExtra("book");
    }

    @Override
    protected String getScreenTitle() {
        return "目录";
    }

    @Override
    protected List<Row> loadRows() throws Exception {
        List<Row> rows = new ArrayList<Row>();
        // Without a book extra the list is simply empty.
        if (book == null) {
            return rows;
        }
        // No cached list is tried here; a failed fetch goes straight to the caller as an
        // exception.
        for (OnLineChapterInfo c : ChapterStatusCodes.fetchChapterInfos(book.getBookID(), 0)) {
            // A chapter marked free, or priced at zero coins or less, shows "免费"; otherwise, for
            // example, 8 coins shows "8金币".
            rows.add(new Row(c.getName(), c.isFree() || c.getCoin() <= 0 ? "免费" : c.getCoin() + "金币", c));
        }
        return rows;
    }

    @Override
    protected void onRowClick(Row row) {
        OnLineChapterInfo c = (OnLineChapterInfo) row.data;
        startActivity(CartoonReadingActivity.createIntentFromChapter(this, book, c.getId()));
    }
}
