/*
 * Describes one chapter of an online chapter list. Most fields have setters, but vip, free and
 * updateTime are read-only. tmpChapterIndex can give the chapter a list position apart from its
 * own index.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

/**
 * An online chapter: id, name, 0-based index, price in gold (0 = free) and size in words.
 */
public class OnLineChapterInfo implements Serializable, AdapterEntity {
    private String id;
    private String name;
    private int chapterIndex;
    private int coin;
    private int size;
    private boolean vip;
    private boolean free;
    private long updateTime;
    /**
     * -1 means no list position has been set; any value of 0 or more overrides chapterIndex in
     * getTmpChapterIndex.
     */
    private int tmpChapterIndex = -1;

    /** The chapter's position in the list it was loaded into, else its index. */
    public int getTmpChapterIndex() {
        // For example, with chapterIndex 12 and no setTmpChapterIndex call this returns 12. After
        // setTmpChapterIndex(3) it returns 3, and after setTmpChapterIndex(-1) it returns 12
        // again.
        return tmpChapterIndex >= 0 ? tmpChapterIndex : chapterIndex;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public boolean isVip() {
        return vip;
    }

    public boolean isFree() {
        return free;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * Any negative value, not just -1, makes getTmpChapterIndex fall back to chapterIndex.
     */
    public void setTmpChapterIndex(int tmpChapterIndex) {
        this.tmpChapterIndex = tmpChapterIndex;
    }
}
