/*
 * Asks the server for the items linked to one book id and decodes the response as a list through a
 * Gson type token. A null response becomes an empty list, so this task never returns null.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.model.bookdetail.BookItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Other books read together with a book (same category or series).
 */
public class LoadBookItemsTask extends BaseTask {

    private final String bookId;

    public LoadBookItemsTask(Context context, String bookId) {
        super(context);
        this.bookId = bookId;
    }

    @Override
    protected Object performTask() throws Exception {
        List<BookItem> items = Api.call(new TypeToken<List<BookItem>>() {
        }.getType(), "BookItems", "bookId", bookId);
        return items == null ? new ArrayList<BookItem>() : items;
    }
}
