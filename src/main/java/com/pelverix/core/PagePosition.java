/*
 * Holds a half-open range of a chapter as two (item, offset) points and tests points against it,
 * ordering first by showable item, then by character offset.
 */
package com.pelverix.core;

import java.io.Serializable;

/**
 * A range of a chapter's text by showable items: from (startShowableIndex, startIndexOfShowable)
 * to (endShowableIndex, endIndexOfShowable), the end character excluded.
 */
public class PagePosition implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Carried along but not used by contains or compare.
     */
    private int chapterIndex;
    private int startShowableIndex;
    private int startIndexOfShowable;
    private int endShowableIndex;
    private int endIndexOfShowable;

    public PagePosition() {
    }

    public PagePosition(int chapterIndex, int startShowableIndex, int startIndexOfShowable,
                        int endShowableIndex, int endIndexOfShowable) {
        this.chapterIndex = chapterIndex;
        this.startShowableIndex = startShowableIndex;
        this.startIndexOfShowable = startIndexOfShowable;
        this.endShowableIndex = endShowableIndex;
        this.endIndexOfShowable = endIndexOfShowable;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getStartShowableIndex() {
        return startShowableIndex;
    }

    public int getStartIndexOfShowable() {
        return startIndexOfShowable;
    }

    public int getEndShowableIndex() {
        return endShowableIndex;
    }

    public int getEndIndexOfShowable() {
        return endIndexOfShowable;
    }

    /** True when (item, offset) lies in the range. */
    public boolean contains(int item, int offset) {
        // Example: for range (2,5)-(4,0), point (3,100) is inside, (2,4) is before the start, and
        // (4,0) is out because the end is excluded.
        return compare(item, offset, startShowableIndex, startIndexOfShowable) >= 0
                && compare(item, offset, endShowableIndex, endIndexOfShowable) < 0;
    }

    /**
     * Returns -1, 0 or 1; comparing with < instead of subtracting keeps large values from
     * overflowing.
     */
    public static int compare(int item1, int offset1, int item2, int offset2) {
        if (item1 != item2) {
            return item1 < item2 ? -1 : 1;
        }
        return offset1 < offset2 ? -1 : (offset1 == offset2 ? 0 : 1);
    }
}
