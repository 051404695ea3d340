/*
 * Filters the given books by keyword into a new list, then sorts that copy with a comparator
 * chosen by sortType. The input list keeps its order, and getBooks returns it unfiltered. Titles
 * and authors are compared with a Chinese-locale Collator, and times are compared newest first.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.core.ReadRecord;
import com.pelverix.model.Book;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Filters shelf books by a keyword (title or author) and sorts them: 1 by title, 2 by author, 3 by download time,
 * 4 by last reading (unread books by download time).
 */
public class SortBookTask extends BaseTask<List<Book>> {

    private final List<Book> books;
    private final int sortType;
    private final String keyword;

    public SortBookTask(Context context, List<Book> books, int sortType, String keyword) {
        super(context);
        this.books = books;
        this.sortType = sortType;
        this.keyword = keyword;
    }

    @Override
    protected List<Book> performTask() throws Exception {
        List<Book> result = new ArrayList<>();
        if (books == null) {
            return result;
        }
        for (Book b : books) {
            // Matching is a case-sensitive substring test of the trimmed keyword against the title
            // or the author. A blank or null keyword keeps every book.
            if (keyword != null && keyword.trim().length() > 0) {
                String k = keyword.trim();
                String t = b.getBookTitle() == null ? "" : b.getBookTitle();
                String a = b.getBookAuthor() == null ? "" : b.getBookAuthor();
                if (!t.contains(k) && !a.contains(k)) {
                    continue;
                }
            }
            result.add(b);
        }
        // Any sortType other than 1 to 4 leaves cmp null, so the filtered books keep their input
        // order.
        final Collator collator = Collator.getInstance(Locale.CHINA);
        Comparator<Book> cmp = null;
        if (sortType == 1) {
            cmp = new Comparator<Book>() {
                @Override
                public int compare(Book o1, Book o2) {
                    // nn turns a null into an empty string, so books without a title or author
                    // sort as empty names.
                    return collator.compare(nn(o1.getBookTitle()), nn(o2.getBookTitle()));
                }
            };
        } else if (sortType == 2) {
            cmp = new Comparator<Book>() {
                @Override
                public int compare(Book o1, Book o2) {
                    return collator.compare(nn(o1.getBookAuthor()), nn(o2.getBookAuthor()));
                }
            };
        } else if (sortType == 3) {
            cmp = new Comparator<Book>() {
                @Override
                public int compare(Book o1, Book o2) {
                    return Long.compare(o2.getDownloadTime(), o1.getDownloadTime());
                }
            };
        } else if (sortType == 4) {
            // Each book's lastReadTime is raised to its read record's time when that time is
            // later. This changes the Book objects the caller holds, not only the result list.
            for (Book b : result) {
                // The reading time lives in the book's read record (kept by the reader).
                ReadRecord r = ReadProgressManager.getReadRecord(b.getBookID());
                if (r != null && r.getLastReadTime() > b.getLastReadTime()) {
                    b.setLastReadTime(r.getLastReadTime());
                }
            }
            cmp = new Comparator<Book>() {
                @Override
                public int compare(Book o1, Book o2) {
                    // Most recent reading comes first, so a book read at 50 comes before one read
                    // at 30. Two books with equal read times, such as both 0, are then ordered by
                    // download time, 200 before 100.
                    int c = Long.compare(o2.getLastReadTime(), o1.getLastReadTime());
                    return c != 0 ? c : Long.compare(o2.getDownloadTime(), o1.getDownloadTime());
                }
            };
        }
        if (cmp != null) {
            // Collections.sort is stable, so books that compare equal keep their filtered order.
            Collections.sort(result, cmp);
        }
        return result;
    }

    private static String nn(String s) {
        return s == null ? "" : s;
    }

    public List<Book> getBooks() {
        return books;
    }
}
