/*
 * Refreshes the shelf's online books: collects the ids of at least 30 characters, fetches them in
 * one batch through ShelfStore.fetchBooks, and saves each fresh copy with its old group id. Books
 * in the reply that are not on the shelf are not saved.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.model.Book;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Refreshes the data of the online books of the shelf (titles, covers, update times) from the server.
 */
public class BookShelfRefreshTask extends BaseTask<Boolean> {

    public BookShelfRefreshTask(Context context) {
        super(context);
    }

    @Override
    protected Boolean performTask() throws Exception {
        List<String> ids = new ArrayList<>();
        Map<String, Book> local = new HashMap<>();
        for (Book b : ShelfStore.getBooks()) {
            if (b.getBookID() != null && b.getBookID().length() >= 30) {
                ids.add(b.getBookID());
                local.put(b.getBookID(), b);
            }
        }
        // A shelf that is empty or holds only local books skips the server call and still reports
        // success.
        if (ids.isEmpty()) {
            return Boolean.TRUE;
        }
        for (Book fresh : ShelfStore.fetchBooks(ids)) {
            Book old = local.get(fresh.getBookID());
            if (old != null) {
                fresh.setGroupId(old.getGroupId());
                ShelfStore.saveBook(fresh);
            }
        }
        return Boolean.TRUE;
    }

    @Override
    protected boolean isShowErrorTips() {
        return false;
    }
}
