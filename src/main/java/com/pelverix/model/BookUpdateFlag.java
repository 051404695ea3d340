package com.pelverix.model;

import java.io.Serializable;

/**
 * When a shelf book last got a new chapter and was last updated on the server (ms).
 */
public class BookUpdateFlag implements Serializable {
    private long chapterUpdateDate;
    private long lastUpdateDate;

    public long getChapterUpdateDate() {
        return chapterUpdateDate;
    }

    public void setChapterUpdateDate(long chapterUpdateDate) {
        this.chapterUpdateDate = chapterUpdateDate;
    }

    public long getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(long lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }
}
