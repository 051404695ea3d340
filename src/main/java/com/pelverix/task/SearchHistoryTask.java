/*
 * Keeps recent search keywords as one JSON string array in a private preferences file. performTask
 * only reads it, while the static saveKeyword and clearHistory change it. All three entry points
 * lock on the class, so a save's read-modify-write cannot interleave with another save.
 */
package com.pelverix.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's recent search keywords (newest first, at most 10), kept on the device.
 */
public class SearchHistoryTask extends BaseTask {

    private static final String PREFS = "search_history";
    private static final String KEY = "keywords";
    private static final int MAX = 10;

    public SearchHistoryTask(Context context) {
        super(context);
    }

    @Override
    protected Object performTask() throws Exception {
        return read();
    }

    private static SharedPreferences prefs() {
        return ShelfStore.context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Unreadable JSON is logged and treated as no history, so callers always get a new list they
     * can modify.
     */
    private static synchronized List<String> read() {
        List<String> list = null;
        String json = prefs().getString(KEY, null);
        if (json != null) {
            try {
                list = Api.gson().fromJson(json, new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list == null ? new ArrayList<String>() : list;
    }

    public static synchronized void saveKeyword(String keyword) {
        if (keyword == null || keyword.trim().length() == 0) {
            return;
        }
        String k = keyword.trim();
        // Removing before inserting keeps each keyword once: with [b, a], saving " a " gives [a,
        // b].
        List<String> list = read();
        list.remove(k);
        list.add(0, k);
        // Drops the oldest entries until at most MAX remain.
        while (list.size() > MAX) {
            list.remove(list.size() - 1);
        }
        prefs().edit().putString(KEY, Api.gson().toJson(list)).apply();
    }

    public static synchronized void clearHistory() {
        prefs().edit().remove(KEY).apply();
    }
}
