/*
 * Fetches the tags of a category type from the server's "BookTags" call and rebuilds each object
 * under the field names BookTag expects before Gson maps it, giving an empty list when the reply
 * is not an array.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.model.BookTag;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags of a category type (the server's {id, name, icon} become BookTag's tagID, tagName, icon).
 */
public class BookTagTask extends BaseTask {

    private final String tagId;
    private final String typeId;

    public BookTagTask(Context context, String tagId, String typeId) {
        super(context);
        this.tagId = tagId;
        this.typeId = typeId;
    }

    @Override
    protected Object performTask() throws Exception {
        JsonElement r = Api.call("BookTags", "typeId", typeId, "tagId", tagId);
        List<BookTag> list = new ArrayList<>();
        if (r != null && r.isJsonArray()) {
            for (JsonElement e : r.getAsJsonArray()) {
                // Entries that are not objects are skipped rather than failing the whole list.
                if (!e.isJsonObject()) {
                    continue;
                }
                JsonObject o = e.getAsJsonObject();
                JsonObject t = new JsonObject();
                t.addProperty("tagID", str(o, "id"));
                t.addProperty("tagName", str(o, "name"));
                t.addProperty("icon", str(o, "icon"));
                list.add(Api.gson().fromJson(t, BookTag.class));
            }
        }
        return list;
    }

    /**
     * A missing key and a JSON null both give null; a number comes back in string form, so id 7
     * becomes "7".
     */
    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
