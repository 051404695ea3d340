package com.pelverix.core;

/**
 * What the reader view tells its screen.
 */
public interface ReaderCallback {

    /** A page is shown (after a turn or a jump). */
    void onPageLoaded();

    /** Loading ended: -1 the first page of an opened book, 2 a chapter loaded while turning pages. */
    void onLoadFinished(long chapterIndex);

    /** The view asks for a page turn (next or previous). */
    void onTurnPage(boolean isNext);

    /** The centre of the page was tapped. */
    void onToggleMenu();

    /** Another chapter was loaded and its page is shown. */
    void onChapterLoaded();
}
