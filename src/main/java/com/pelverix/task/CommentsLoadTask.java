package com.pelverix.task;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Comments;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of a book (newest first) as list rows.
 */
public class CommentsLoadTask extends BaseTask<List<Comments>> {

    private final String bookId;

    public CommentsLoadTask(Context context, String bookId) {
        super(context);
        this.bookId = bookId;
    }

    @Override
    protected List<Comments> performTask() throws Exception {
        JsonElement r = Api.call("BookComments", "bookId", bookId, "order", 2, "page", 1);
        List<Comments> list = null;
        if (r != null && r.isJsonObject() && r.getAsJsonObject().has("comments")) {
            list = Api.gson().fromJson(r.getAsJsonObject().get("comments"), new TypeToken<List<Comments>>() {
            }.getType());
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }
}
