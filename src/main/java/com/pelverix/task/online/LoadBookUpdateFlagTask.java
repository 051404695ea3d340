/*
 * Joins the qualifying book ids into one ":::"-separated string and sends a single BookUpdateFlags
 * request, parsing the reply as a map from book id to flags. No request is made when no id
 * qualifies. Both that case and a null reply give an empty map, so callers never see null. Errors
 * are not shown to the user.
 */
package com.pelverix.task.online;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Book;
import com.pelverix.model.BookUpdateFlag;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The last update times of the online books of the shelf (book id to flags).
 */
public class LoadBookUpdateFlagTask extends BaseTask<Map<String, BookUpdateFlag>> {

    protected final String logTag = LoadBookUpdateFlagTask.class.getSimpleName();

    private final List<Book> books;
    private boolean hasUpdate;

    public LoadBookUpdateFlagTask(Context context, List<Book> books) {
        super(context);
        this.books = books;
    }

    @Override
    protected Map<String, BookUpdateFlag> performTask() throws Exception {
        return run();
    }

    protected Map<String, BookUpdateFlag> run() throws Exception {
        StringBuilder sb = new StringBuilder();
        if (books != null) {
            for (Book b : books) {
                // Skips null books, null ids and ids shorter than 30 characters; only ids of 30 or
                // more characters are sent.
                if (b == null || b.getBookID() == null || b.getBookID().length() < 30) {
                    continue;
                }
                // The separator goes only between ids, so the ids A and B become "A:::B".
                if (sb.length() > 0) {
                    sb.append(":::");
                }
                sb.append(b.getBookID());
            }
        }
        if (sb.length() == 0) {
            return new HashMap<>();
        }
        Map<String, BookUpdateFlag> map = Api.call(new TypeToken<Map<String, BookUpdateFlag>>() {
        }.getType(), "BookUpdateFlags", "ids", sb.toString());
        // A null reply becomes an empty map.
        return map == null ? new HashMap<String, BookUpdateFlag>() : map;
    }

    public List<Book> getBooks() {
        return books;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    @Override
    protected boolean isShowErrorTips() {
        // A failed check shows no error tip.
        return false;
    }
}
