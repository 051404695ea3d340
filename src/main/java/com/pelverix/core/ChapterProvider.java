package com.pelverix.core;

import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;

/**
 * What a reading or buying screen tells about its book's chapters.
 */
public interface ChapterProvider {

    /** The chapter being read (where a purchase starts). */
    int getStartChapterIndex();

    OnLineChapterInfo getChapterInfo(int chapterIndex);

    Book getBook();

    int getChapterCount();
}
