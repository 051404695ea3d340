/*
 * Fetches the books recommended for the current user, or for an empty user id when nobody is
 * logged in. It always returns a list, never null.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.model.User;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Books recommended to the user (shown when a search finds nothing).
 */
public class RecommendBooksTask extends BaseTask {

    public RecommendBooksTask(Context context) {
        super(context);
    }

    @Override
    protected Object performTask() throws Exception {
        User user = UserUtil.getUser();
        List<BookItem> list = Api.call(new TypeToken<List<BookItem>>() {
        }.getType(), "RecommendBooks", "uid", user == null ? "" : user.getUserID());
        // A null reply becomes an empty list, so callers can show "nothing found" without a null
        // check.
        return list == null ? new ArrayList<BookItem>() : list;
    }
}
