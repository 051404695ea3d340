package com.pelverix.exception;

/**
 * An epub chapter past the free part was opened: the book must be bought.
 */
public class EpubNeedBuyException extends Exception {
    private int chapterIndex;

    public EpubNeedBuyException(int chapterIndex) {
        super("epub chapter " + chapterIndex + " needs the book to be bought");
        this.chapterIndex = chapterIndex;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }
}
