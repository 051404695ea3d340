package com.pelverix.util;

import java.util.HashSet;
import java.util.Set;

/**
 * The book lists (series) the signed-in user collected in this session, as the collect calls reported them.
 * A new login starts empty.
 */
public class CollectStateUtil {

    private static final Set<String> collected = new HashSet<>();

    private CollectStateUtil() {
    }

    public static synchronized boolean isCollected(String seriesId) {
        return seriesId != null && collected.contains(seriesId);
    }

    /**
     * Records the result of a collect (true) or un-collect (false) call.
     */
    public static synchronized void setCollected(String seriesId, boolean isCollected) {
        if (seriesId == null) {
            return;
        }
        if (isCollected) {
            collected.add(seriesId);
        } else {
            collected.remove(seriesId);
        }
    }

    /**
     * Another user signed in: forgets the states of the one before.
     */
    public static synchronized void onLogin() {
        collected.clear();
    }
}
