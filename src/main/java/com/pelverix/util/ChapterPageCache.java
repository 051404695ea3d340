package com.pelverix.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The pages of the last chapters read, by chapter id; holds at most the given number of chapters and
 * drops the one used longest ago.
 */
public class ChapterPageCache<V> {

    private final LinkedHashMap<String, V> map;

    public ChapterPageCache(final int capacity) {
        this.map = new LinkedHashMap<String, V>(capacity + 1, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, V> eldest) {
                return size() > capacity;
            }
        };
    }

    public synchronized boolean containsKey(String chapterId) {
        return map.containsKey(chapterId);
    }

    public synchronized V get(String chapterId) {
        return map.get(chapterId);
    }

    public synchronized void put(String chapterId, V pages) {
        map.put(chapterId, pages);
    }

    public synchronized V remove(String chapterId) {
        return map.remove(chapterId);
    }

    public synchronized void clear() {
        map.clear();
    }
}
