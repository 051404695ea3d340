/*
 * Builds a map from chapter id to name. Ids read from the device get an empty name, because only
 * ids are kept there, while the server's reply carries the names. When the server is asked, the
 * map's keys are saved back through ChapterStatusCodes, so a later auto load can answer from the
 * device without a call. On success the map goes through setBuyHistory, which hands it to the
 * reader and then to the base onSuccess.
 */
package com.pelverix.task.online;

import android.content.Context;

import com.google.gson.JsonElement;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.enums.Request_Type_For_Buyed_List;
import com.pelverix.model.User;
import com.pelverix.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chapters of a book that the current user has bought (chapter id to name), from the device's copy, the
 * server or both (auto: the device's copy when it has one, else the server). The result also becomes the
 * reader's buy history.
 */
public class BuyedListLoadTask extends BaseTask {

    private final String bookId;
    private final Request_Type_For_Buyed_List type;

    public BuyedListLoadTask(Context context, String bookId, Request_Type_For_Buyed_List type) {
        super(context);
        this.bookId = bookId;
        // A null type is treated as auto.
        this.type = type == null ? Request_Type_For_Buyed_List.load_by_auto : type;
    }

    @Override
    protected Object performTask() throws Exception {
        HashMap<String, String> map = new HashMap<>();
        // Only load_by_server skips the device's copy.
        if (type != Request_Type_For_Buyed_List.load_by_server) {
            List<String> local = ChapterStatusCodes.get(bookId);
            if (local != null) {
                for (String id : local) {
                    map.put(id, "");
                }
            }
            // File mode returns whatever the device has, even an empty map. Auto returns only when
            // the device's copy is non-empty, so a device list ["c1"] gives {c1: ""} without a
            // call, and an empty one falls through to the server.
            if (type == Request_Type_For_Buyed_List.load_by_file || !map.isEmpty()) {
                return map;
            }
        }
        User user = UserUtil.getUser();
        // Without a logged-in user the server is not asked, and the ids read so far are returned
        // unchanged.
        if (user == null) {
            return map;
        }
        JsonElement r = Api.call("BuyedList", "bookId", bookId, "uid", user.getUserID());
        if (r != null && r.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : r.getAsJsonObject().entrySet()) {
                // A JSON null name becomes "".
                map.put(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().getAsString());
            }
        }
        // When device ids were read before the server was asked, the list saved here holds the ids
        // from both.
        ChapterStatusCodes.put(new ArrayList<>(map.keySet()), bookId);
        return map;
    }

    @Override
    protected void onSuccess(Object o) throws Exception {
        onLoaded((HashMap<String, String>) o);
    }

    protected void onLoaded(HashMap<String, String> map) throws Exception {
        setBuyHistory(map);
    }

    protected void onBuyedListLoaded(HashMap<String, String> map) throws Exception {
        setBuyHistory(map);
    }

    /**
     * A null map is not passed to the reader but still reaches the base onSuccess.
     */
    protected void setBuyHistory(HashMap<String, String> map) throws Exception {
        if (map != null) {
            BookReadingActivityNew.setBuyHistory(map);
        }
        super.onSuccess(map);
    }
}
