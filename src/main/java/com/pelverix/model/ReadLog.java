package com.pelverix.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelverix.api.Api;
import com.pelverix.base.SupperApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The reading-time log: reading time is kept on the device until it is sent to the server
 * ("ReadLog" API, field "items": a JSON array of ReadTimeItem).
 */
public class ReadLog {
    private static final String PREFS = "read_log";
    private static final String KEY_ITEMS = "items";
    private static final Gson GSON = new Gson();
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();

    private ReadLog() {
    }

    /** Keeps a reading time until the next send. */
    public static void saveReadLog2(ReadTimeItem item) {
        saveReadLog2(item, false);
    }

    /** Keeps a reading time; with sendNow it is also sent at once (in the background). */
    public static void saveReadLog2(ReadTimeItem item, boolean sendNow) {
        if (item == null || item.getBookId() == null) {
            return;
        }
        synchronized (ReadLog.class) {
            List<ReadTimeItem> items = load();
            items.add(item);
            store(items);
        }
        if (sendNow) {
            sendReadLog2();
        }
    }

    /** Sends the kept reading times in the background; they are dropped once the server took them. */
    public static void sendReadLog2() {
        SENDER.execute(new Runnable() {
            @Override
            public void run() {
                List<ReadTimeItem> items;
                synchronized (ReadLog.class) {
                    items = load();
                }
                if (items.isEmpty()) {
                    return;
                }
                try {
                    Api.call("ReadLog", KEY_ITEMS, GSON.toJson(items));
                    synchronized (ReadLog.class) {
                        List<ReadTimeItem> now = load();
                        // Items kept while sending stay for the next send.
                        store(new ArrayList<ReadTimeItem>(now.subList(Math.min(items.size(), now.size()), now.size())));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static SharedPreferences prefs() {
        return SupperApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static List<ReadTimeItem> load() {
        String json = prefs().getString(KEY_ITEMS, null);
        List<ReadTimeItem> items = null;
        if (json != null) {
            try {
                items = GSON.fromJson(json, new TypeToken<List<ReadTimeItem>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return items == null ? new ArrayList<ReadTimeItem>() : items;
    }

    private static void store(List<ReadTimeItem> items) {
        prefs().edit().putString(KEY_ITEMS, GSON.toJson(items)).apply();
    }
}
