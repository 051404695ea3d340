/*
 * Fetches the recommended book cards from the server, with no user id sent.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.model.RecommendBook;

import java.util.ArrayList;
import java.util.List;

/**
 * Today's recommended books (cards).
 */
public class RecommendBooksTask2 extends BaseTask {

    public RecommendBooksTask2(Context context) {
        super(context);
    }

    @Override
    protected Object performTask() throws Exception {
        List<RecommendBook> list = Api.call(new TypeToken<List<RecommendBook>>() {
        }.getType(), "RecommendBooks2");
        // A null reply becomes an empty list, so the result is never null.
        return list == null ? new ArrayList<RecommendBook>() : list;
    }
}
