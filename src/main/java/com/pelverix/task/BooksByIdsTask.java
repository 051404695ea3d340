/*
 * Fetches books for a string of ids joined with ":::" through the server's "BooksByIds" call; the
 * string is sent as given, without splitting.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Book;

import java.util.ArrayList;
import java.util.List;

/**
 * Books by ids (joined with ":::").
 */
public class BooksByIdsTask extends BaseTask<List<Book>> {

    private final String value;

    public BooksByIdsTask(Context context, String value) {
        super(context);
        this.value = value;
    }

    @Override
    protected List<Book> performTask() throws Exception {
        List<Book> list = Api.call(new TypeToken<List<Book>>() {
        }.getType(), "BooksByIds", "ids", value);
        // A null reply becomes an empty list, so callers need no null check.
        return list == null ? new ArrayList<Book>() : list;
    }
}
