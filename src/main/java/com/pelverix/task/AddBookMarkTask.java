/*
 * Builds a bookmark from the read record and the page text and adds it to the book's bookmark
 * list. That list is kept as JSON in the "bookmarks" preferences under the book id, and
 * getBookmarks reads it back for this task and for other callers. New marks go to the front, so
 * the stored list is newest first.
 */
package com.pelverix.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.core.ReadRecord;
import com.pelverix.model.Bookmark;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a bookmark at the reading position (chapter title and the page's first line kept as its text).
 */
public class AddBookMarkTask extends BaseTask {

    private static final String PREFS = "bookmarks";

    private final ReadRecord record;
    private final String bookId;
    private final String chapterTitle;
    private final String text;

    public AddBookMarkTask(Context context, ReadRecord record, String bookId, String chapterTitle, String text) {
        super(context);
        this.record = record;
        this.bookId = bookId;
        this.chapterTitle = chapterTitle;
        this.text = text;
    }

    @Override
    protected Object performTask() throws Exception {
        Bookmark mark = new Bookmark();
        mark.setBookId(bookId);
        // With no record, the mark points at chapter 0, page 0, offset 0.
        mark.setChapterIndex(record == null ? 0 : record.getChapterIndex());
        mark.setPosition(record == null ? 0 : record.getPageIndex());
        mark.setOffset(record == null ? 0 : record.getPageOffset());
        // Title and text are joined with a newline, e.g. title "Chapter 3" and text "It was" give
        // "Chapter 3\nIt was"; a null part is left out.
        mark.setText((chapterTitle == null ? "" : chapterTitle + "\n") + (text == null ? "" : text));
        mark.setCreateTime(System.currentTimeMillis());
        List<Bookmark> marks = getBookmarks(bookId);
        marks.add(0, mark);
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        prefs().edit().putString(bookId, Api.gson().toJson(marks)).apply();
        return Boolean.TRUE;
    }

    private static SharedPreferences prefs() {
        return ShelfStore.context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The bookmarks of a book, newest first. */
    public static List<Bookmark> getBookmarks(String bookId) {
        // No id, no stored list, or JSON that cannot be parsed all give an empty new list, so
        // performTask can always add to the front.
        String json = bookId == null ? null : prefs().getString(bookId, null);
        List<Bookmark> list = null;
        if (json != null) {
            try {
                list = Api.gson().fromJson(json, new TypeToken<List<Bookmark>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list == null ? new ArrayList<Bookmark>() : list;
    }
}
