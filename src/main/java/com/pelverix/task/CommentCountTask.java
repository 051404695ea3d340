package com.pelverix.task;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Comment counts of several keys (chapters or books) at once; the count of the wanted key is the result, all
 * counts are cached.
 */
public class CommentCountTask extends BaseTask {

    private static final Map<String, Integer> CACHE = new ConcurrentHashMap<>();

    private final List<String> keys;
    private final String key;

    public CommentCountTask(Context context, List<String> keys, String key) {
        super(context);
        this.keys = keys;
        this.key = key;
    }

    @Override
    protected Object performTask() throws Exception {
        StringBuilder sb = new StringBuilder();
        if (keys != null) {
            for (String k : keys) {
                if (k == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(k);
            }
        }
        if (key != null && (keys == null || !keys.contains(key))) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(key);
        }
        JsonElement r = Api.call("CommentCount", "keys", sb.toString());
        if (r != null && r.isJsonObject()) {
            JsonObject o = r.getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                try {
                    CACHE.put(e.getKey(), e.getValue().getAsInt());
                } catch (Exception ignored) {
                }
            }
        }
        Integer n = key == null ? null : CACHE.get(key);
        return n == null ? "0" : String.valueOf(n);
    }

    public String getKey() {
        return key;
    }

    /** The last known count of a key, -1 when unknown. */
    public static int getCachedCount(String key) {
        Integer n = key == null ? null : CACHE.get(key);
        return n == null ? -1 : n;
    }
}
