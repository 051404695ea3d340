/*
 * Builds a ReaderHelper placed at the right reading position for a book, as a BaseTask whose
 * outcome is read back through the getters afterwards. For book ids of 30 or more characters,
 * performTask first swaps the book for the server's copy, keeping the local shelf group, and
 * fetches the reward info, ignoring any failure there. It then picks a ReadRecord: the caller's,
 * the remembered one, or a new one. It fills a missing style from the database and moves the
 * record to a bookmark, a search hit or a page index. The constructor used decides which of these
 * applies.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.old.PageItem;
import com.pelverix.core.old.ReaderHelper;
import com.pelverix.db.DatabaseHelperProvider;
import com.pelverix.db.ReaderStyleDao;
import com.pelverix.model.Book;
import com.pelverix.model.Bookmark;
import com.pelverix.model.resp.AwardInfo;

import java.util.Collections;
import java.util.List;

/**
 * Opens a book in the text reader: refreshes an online book's data, loads its reward totals and builds the
 * reader's ReaderHelper at the reading position (the saved one, a bookmark's, or a search result's page).
 */
public class MarketInitializer extends BaseTask {

    /**
     * Not final: the refreshed server copy replaces it, so loadBookResult can return a different
     * object than the constructor got.
     */
    private Book book;
    private ReaderStyle readerStyle;
    /**
     * The caller's starting position, kept apart from record, which is the one actually used and
     * may be a stored or newly created record.
     */
    private final ReadRecord startRecord;
    private final boolean forceOpenAd;
    private final String keyword;
    private final int pageIndex;
    private final Bookmark bookmark;
    private ReadRecord record;
    private AwardInfo awardInfo;
    private ReaderHelper helper;
    /**
     * Volatile so that a thread other than the one running performTask sees the latest value
     * through isTaskValid.
     */
    private volatile boolean taskValid;

    public MarketInitializer(Context context, Book book, ReaderStyle readerStyle, ReadRecord record, boolean forceOpenAd) {
        super(context);
        this.book = book;
        this.readerStyle = readerStyle;
        this.startRecord = record;
        this.forceOpenAd = forceOpenAd;
        this.keyword = null;
        // -1 means no page was asked for; both pageIndex branches in performTask need a value of 0
        // or more.
        this.pageIndex = -1;
        this.bookmark = null;
    }

    public MarketInitializer(Context context, Book book, ReaderStyle readerStyle, String keyword, int pageIndex) {
        super(context);
        this.book = book;
        this.readerStyle = readerStyle;
        this.startRecord = null;
        this.forceOpenAd = false;
        this.keyword = keyword;
        this.pageIndex = pageIndex;
        this.bookmark = null;
    }

    public MarketInitializer(Context context, Book book, ReaderStyle readerStyle, Bookmark bookmark) {
        super(context);
        this.book = book;
        this.readerStyle = readerStyle;
        this.startRecord = null;
        this.forceOpenAd = false;
        this.keyword = null;
        this.pageIndex = -1;
        this.bookmark = bookmark;
    }

    @Override
    protected Object performTask() throws Exception {
        // Cleared first, so a run that throws before a helper is built leaves it false.
        taskValid = false;
        String bookId = book.getBookID();
        // A null id or one shorter than 30 characters skips the server refresh and the reward
        // call.
        if (bookId != null && bookId.length() >= 30) {
            try {
                List<Book> fresh = ShelfStore.fetchBooks(Collections.singletonList(bookId));
                if (!fresh.isEmpty()) {
                    Book b = fresh.get(0);
                    Book local = ShelfStore.getBook(bookId);
                    // Only a book already on the local shelf is saved back, with its group kept;
                    // otherwise the fresh copy is only used in memory.
                    if (local != null) {
                        b.setGroupId(local.getGroupId());
                        ShelfStore.saveBook(b);
                    }
                    book = b;
                }
                awardInfo = Api.call(AwardInfo.class, "RewardInfo", "bookId", bookId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Falls back in order, e.g. with no starting record and nothing remembered, a new record
        // is created for the book id.
        record = startRecord;
        if (record == null) {
            record = ReadProgressManager.getReadRecord(bookId);
        }
        if (record == null) {
            record = ReadRecord.createForBook(bookId);
        }
        if (readerStyle == null) {
            // the reader drops its style when it closes: the saved one (null: the default)
            readerStyle = new ReaderStyleDao(new DatabaseHelperProvider(getContext())).getReaderStyle();
        }
        // Branch order sets precedence: bookmark, then keyword with page index, then a bare page
        // index.
        if (bookmark != null) {
            record.setChapterIndex(bookmark.getChapterIndex());
            record.setPageIndex(bookmark.getPosition());
            record.setPageOffset(bookmark.getOffset());
        } else if (keyword != null && pageIndex >= 0) {
            // a search hit: pageIndex is the number of the hit in the book (BookReadSearchActivity)
            helper = new ReaderHelper(getContext(), book, readerStyle, ReaderHelper.loadChapterInfos(book), record);
            // The hit is looked for before the current chapter is loaded, so the helper loads the
            // chapter the hit moved the record to; this path skips ReaderHelper.open.
            findHit(helper, record);
            helper.loadCurrentChapter();
            taskValid = true;
            return helper;
        } else if (pageIndex >= 0) {
            // Only the page changes; the chapter and offset stay as the chosen record had them.
            record.setPageIndex(pageIndex);
        }
        helper = ReaderHelper.open(getContext(), book, readerStyle, record);
        taskValid = true;
        return helper;
    }

    /** Puts the record at the pageIndex-th hit of the keyword (case ignored), counted from the start of the book. */
    private void findHit(ReaderHelper h, ReadRecord r) {
        // Both the keyword and each page's text are lower-cased. n counts the hits down, e.g.
        // pageIndex 2, two hits in chapter 0 and one on page 0 of chapter 1 at offset 12 leave the
        // record at chapter 1, page 0, offset 12.
        String key = keyword.toLowerCase();
        int n = pageIndex;
        for (int c = 0; c < h.getChapterSize(); c++) {
            List<PageItem> items;
            try {
                items = h.loadChapter(c);
            } catch (Exception e) {
                continue; // not readable: the search skipped it too
            }
            for (int i = 0; i < items.size(); i++) {
                String text = items.get(i).getText().toLowerCase();
                // Searching again from at + 1 counts overlapping hits, e.g. "aa" is found twice in
                // "aaa".
                for (int at = text.indexOf(key); at >= 0; at = text.indexOf(key, at + 1)) {
                    if (n-- == 0) {
                        r.setChapterIndex(c);
                        r.setPageIndex(i);
                        r.setPageOffset(at);
                        return;
                    }
                }
            }
        }
    }

    /** True once the book and its position are loaded. */
    public boolean isTaskValid() {
        return taskValid;
    }

    public Book loadBookResult() {
        return book;
    }

    public AwardInfo getAwardInfo() {
        return awardInfo;
    }

    public ReadRecord getRecord() {
        return record;
    }

    public ReaderHelper getHelper() {
        return helper;
    }
}
