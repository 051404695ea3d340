/*
 * Asks the server for suggestion strings that match the typed keyword, with the base task's error
 * tips turned off.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Titles and authors that contain what the user is typing.
 */
public class SearchSuggestTask extends BaseTask {

    private final String keyword;

    public SearchSuggestTask(Context context, String keyword) {
        super(context);
        this.keyword = keyword;
    }

    @Override
    protected Object performTask() throws Exception {
        List<String> list = Api.call(new TypeToken<List<String>>() {
        }.getType(), "SearchSuggest", "kw", keyword);
        // A null reply becomes an empty list, so the result can always be iterated.
        return list == null ? new ArrayList<String>() : list;
    }

    @Override
    protected boolean isShowErrorTips() {
        return false;
    }
}
