package com.pelverix.model.resp;

import com.pelverix.model.OnLineChapterInfo;
import java.io.Serializable;
import java.util.List;

/**
 * The latest chapters of a book (last first) and the number of chapters.
 */
public class LstChapterInfo implements Serializable {
    private int count;
    private List<OnLineChapterInfo> chapters;

    public int getCount() {
        return count;
    }

    public List<OnLineChapterInfo> getChapters() {
        return chapters;
    }
}
