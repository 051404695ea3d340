/*
 * Fetches books for a reading preference code (1 male, 2 female, 3 publishing) through the
 * server's "BooksByPreference" call, sent as its "type" parameter.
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
 * Books for a reading preference (1 male, 2 female, 3 publishing).
 */
public class BooksByPreferenceTask extends BaseTask<List<Book>> {

    private final int value;

    public BooksByPreferenceTask(Context context, int value) {
        super(context);
        this.value = value;
    }

    @Override
    protected List<Book> performTask() throws Exception {
        List<Book> list = Api.call(new TypeToken<List<Book>>() {
        }.getType(), "BooksByPreference", "type", value);
        // A null reply becomes an empty list, so the result is never null.
        return list == null ? new ArrayList<Book>() : list;
    }
}
