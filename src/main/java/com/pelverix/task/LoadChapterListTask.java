/*
 * Converts an online book's chapter list into reader chapters and caches it in a static map keyed
 * by book id, shared across tasks and threads. Without forceReload, a cached entry is returned as
 * the same list object. A reload fetches, converts and overwrites the entry, and clearAll empties
 * the whole map.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.core.ChapterInfo;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.task.online.ChapterStatusCodes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The chapter list of an online book as reader chapters; lists are kept in memory until clearAll() (forceReload:
 * ask the server again).
 */
public class LoadChapterListTask extends BaseTask {

    private static final Map<String, ArrayList<ChapterInfo>> CACHE = new ConcurrentHashMap<>();

    private final Book book;
    private final boolean forceReload;

    public LoadChapterListTask(Context context, Book book, boolean forceReload) {
        super(context);
        this.book = book;
        this.forceReload = forceReload;
    }

    @Override
    protected Object performTask() throws Exception {
        String id = book.getBookID();
        if (!forceReload && CACHE.containsKey(id)) {
            return CACHE.get(id);
        }
        ArrayList<ChapterInfo> list = toChapterInfos(ChapterStatusCodes.loadChapterInfos(id));
        CACHE.put(id, list);
        return list;
    }

    /**
     * A null input yields an empty list; otherwise each online chapter becomes one ChapterInfo, in
     * the same order.
     */
    public static ArrayList<ChapterInfo> toChapterInfos(List<OnLineChapterInfo> chapters) {
        ArrayList<ChapterInfo> list = new ArrayList<>();
        if (chapters != null) {
            for (OnLineChapterInfo c : chapters) {
                list.add(new ChapterInfo(c));
            }
        }
        return list;
    }

    public static void clearAll() {
        CACHE.clear();
    }
}
