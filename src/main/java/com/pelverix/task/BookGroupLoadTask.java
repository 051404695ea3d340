/*
 * Reads the books of one shelf group from ShelfStore, or of every group when the group is null (id
 * -1), then filters and optionally sorts them. The filters drop short-id books when only online
 * books are wanted and books whose title and author both lack the keyword.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The books of a shelf group (group id -1: every book), optionally only online books, optionally in reading order.
 */
public class BookGroupLoadTask extends BaseTask {

    private final BookGroup group;
    private final boolean onlineOnly;
    private final String keyword;
    private final boolean byReadTime;

    public BookGroupLoadTask(Context context, BookGroup group, boolean onlineOnly, String keyword, boolean byReadTime) {
        super(context);
        this.group = group;
        this.onlineOnly = onlineOnly;
        this.keyword = keyword;
        this.byReadTime = byReadTime;
    }

    @Override
    protected Object performTask() throws Exception {
        List<Book> books = ShelfStore.getBooks(group == null ? -1 : group.getGroupId());
        List<Book> result = new ArrayList<>();
        for (Book b : books) {
            // Online books are recognised by an id of at least 30 characters, the same rule
            // BookShelfRefreshTask uses; a null id counts as not online.
            if (onlineOnly && (b.getBookID() == null || b.getBookID().length() < 30)) {
                continue;
            }
            if (keyword != null && keyword.length() > 0) {
                // A null title or author is read as empty, so such a book can match only through
                // the other field.
                String t = b.getBookTitle() == null ? "" : b.getBookTitle();
                String a = b.getBookAuthor() == null ? "" : b.getBookAuthor();
                if (!t.contains(keyword) && !a.contains(keyword)) {
                    continue;
                }
            }
            result.add(b);
        }
        if (byReadTime) {
            Collections.sort(result, new Comparator<Book>() {
                @Override
                public int compare(Book o1, Book o2) {
                    // Arguments are reversed for descending order: a book read at time 200 sorts
                    // before one read at 100.
                    return Long.compare(o2.getLastReadTime(), o1.getLastReadTime());
                }
            });
        }
        return result;
    }

    public BookGroup getGroup() {
        return group;
    }
}
