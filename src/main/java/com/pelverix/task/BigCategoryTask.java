/*
 * Loads the library's big categories from the server's "BigCategory" call as a typed Gson list for
 * a BaseTask.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.model.BigCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * The big categories of the library with their small categories.
 */
public class BigCategoryTask extends BaseTask {

    public BigCategoryTask(Context context) {
        super(context);
    }

    @Override
    protected Object performTask() throws Exception {
        List<BigCategory> list = Api.call(new TypeToken<List<BigCategory>>() {
        }.getType(), "BigCategory");
        // A null reply from the server becomes an empty list, so callers can loop over the result
        // without a null check.
        return list == null ? new ArrayList<BigCategory>() : list;
    }
}
