/*
 * Asks the server to open a book bag, then puts its books into a shelf group and returns that
 * group. The group is named by the server's "groupName" when present, else by the bag name.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.model.User;
import com.pelverix.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens a book bag: its books go into a shelf group named after the bag; the result is that group.
 */
public class OpenBagGroupTask extends BaseTask<BookGroup> {

    private final String bagId;
    private final String bagName;

    public OpenBagGroupTask(Context context, String bagId, String bagName) {
        super(context);
        this.bagId = bagId;
        this.bagName = bagName;
    }

    @Override
    protected BookGroup performTask() throws Exception {
        User user = UserUtil.getUser();
        JsonElement r = Api.call("OpenBag", "uid", user == null ? "" : user.getUserID(), "bagId", bagId, "bagName", bagName);
        List<Book> books = new ArrayList<>();
        // The bag name is the fallback when the reply lacks "groupName", has it as JSON null, or
        // is not an object.
        String name = bagName;
        if (r != null && r.isJsonObject()) {
            JsonObject o = r.getAsJsonObject();
            if (o.has("groupName") && !o.get("groupName").isJsonNull()) {
                name = o.get("groupName").getAsString();
            }
            if (o.has("books") && o.get("books").isJsonArray()) {
                books = Api.gson().fromJson(o.get("books"), new TypeToken<List<Book>>() {
                }.getType());
            }
        }
        // The group is asked for even when the reply had no books, so the result can be a group
        // with nothing added.
        BookGroup group = ShelfStore.ensureGroup(name);
        ShelfStore.addBooks(books, group.getGroupId());
        return group;
    }
}
