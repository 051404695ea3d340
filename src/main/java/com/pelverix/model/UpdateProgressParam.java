/*
 * Holds one reading position as a mutable bean with a setter for each field. Nothing here checks
 * bookId for null, or chapterIndex and position for range, so callers must set values that fit the
 * book.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A synced reading position: book, chapter and position in the chapter.
 */
public class UpdateProgressParam implements Serializable {
    private String bookId;
    private int chapterIndex;
    private int position;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
