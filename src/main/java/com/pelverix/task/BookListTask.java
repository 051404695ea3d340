/*
 * Fetches the books recommended on the sign-in page through the server's "SignBooks" call as a
 * typed list.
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
 * The books recommended on the sign-in page.
 */
public class BookListTask extends BaseTask {

    public BookListTask(Context context) {
        super(context);
    }

    @Override
    protected Object performTask() throws Exception {
        List<BookItem> list = Api.call(new TypeToken<List<BookItem>>() {
        }.getType(), "SignBooks");
        // A null reply yields an empty list, so the task never returns null.
        return list == null ? new ArrayList<BookItem>() : list;
    }
}
