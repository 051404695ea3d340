/*
 * Fetches one page of a category's books of a given kind through the server's "BookSearch" call,
 * returning an empty list on a null reply.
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
 * One page of a category's books of a kind (free, new, paid, comments, recommended...).
 */
public class BookSearchTask extends BaseTask {

    /**
     * Each constant's leading underscore is cut before sending, so _realfree goes to the server as
     * "realfree".
     */
    public enum BOOK_SEARCH_TYPE {
        _free, _new, _paid, _realfree, _comments, _recommended
    }

    private final int categoryId;
    private final BOOK_SEARCH_TYPE type;
    private final int page;
    private boolean reload;

    public BookSearchTask(Context context, int categoryId, BOOK_SEARCH_TYPE type, int page) {
        super(context);
        this.categoryId = categoryId;
        // A null kind falls back to _free.
        this.type = type == null ? BOOK_SEARCH_TYPE._free : type;
        this.page = page;
    }

    @Override
    protected Object performTask() throws Exception {
        List<Book> list = Api.call(new TypeToken<List<Book>>() {
        }.getType(), "BookSearch", "categoryId", categoryId, "type", type.name().substring(1), "page", page,
                "reload", reload ? 1 : null);
        return list == null ? new ArrayList<Book>() : list;
    }

    public void setReload(boolean reload) {
        this.reload = reload;
    }

    public int getPage() {
        return page;
    }
}
