/*
 * Builds the reader's contents list from three sources, in this order. First the chapter list,
 * fetched, or the cached one when the fetch fails; then the bookmarks from AddBookMarkTask; then
 * the notes from the injected record DAO. onScreenCreated fills book and currentIndex from the
 * intent and must run before loadRows. showRows then scrolls to the current chapter, and the
 * action of the result intent tells the reader which kind of row was tapped.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.core.sdk.utils.DateUtil;
import com.google.inject.Inject;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.model.Book;
import com.pelverix.model.Bookmark;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.task.AddBookMarkTask;
import com.pelverix.task.online.ChapterStatusCodes;

import java.util.ArrayList;
import java.util.List;

/**
 * The table of contents of a book opened in the reader: its chapters (the current one marked), then its
 * bookmarks, then its notes; a tap answers the reader with action "ACTION_BOOK_DIR" and the chapter's "index",
 * "ACTION_BOOK_MARK" and the bookmark as "data", or "ACTION_BOOK_NOTE" and the note as "data".
 */
public class BookDirNewActivity extends SimpleListActivity {

    public static final String ACTION_BOOK_DIR = "ACTION_BOOK_DIR";
    public static final String ACTION_BOOK_MARK = "ACTION_BOOK_MARK";
    public static final String ACTION_BOOK_NOTE = "ACTION_BOOK_NOTE";

    @Inject
    PageInfoPositionRecordDao noteDao;

    private Book book;
    private int currentIndex;

    public static Intent createIntent(Context context, Book book, int chapterIndex) {
        Intent intent = new Intent(context, BookDirNewActivity.class);
        intent.putExtra("book", book);
        intent.putExtra("index", chapterIndex);
        return intent;
    }

    @Override
    protected void onScreenCreated() {
        // A missing book extra leaves book null and loadRows returns an empty list. The index
        // defaults to -1 when the caller gave none.
        book = (Book) getIntent().getSerializableExtra("book");
        currentIndex = getIntent().getIntExtra("index", -1);
    }

    @Override
    protected String getScreenTitle() {
        // Reads the intent directly instead of the book field and falls back to "目录" when the book
        // or its title is missing.
        Book b = (Book) getIntent().getSerializableExtra("book");
        return b == null || b.getBookTitle() == null ? "目录" : b.getBookTitle();
    }

    @Override
    protected List<Row> loadRows() throws Exception {
        List<Row> rows = new ArrayList<Row>();
        if (book == null) {
            return rows;
        }
        List<OnLineChapterInfo> chapters;
        // On a failed fetch the cached chapter list is used. Only when no cache exists is the
        // original exception rethrown to the caller.
        try {
            chapters = ChapterStatusCodes.fetchChapterInfos(book.getBookID(), 0);
        } catch (Exception e) {
            chapters = ChapterStatusCodes.getCachedChapterInfos(book.getBookID());
            if (chapters == null) {
                throw e;
            }
        }
        for (OnLineChapterInfo c : chapters) {
            // Subtitle example: the current chapter costing 5 VIP coins reads "当前阅读  VIP 5金币". A
            // free chapter, or one of zero coins, reads "免费".
            String mark = c.getChapterIndex() == currentIndex ? "当前阅读" : "";
            String price = c.isFree() || c.getCoin() <= 0 ? "免费" : (c.isVip() ? "VIP " : "") + c.getCoin() + "金币";
            rows.add(new Row(c.getName(), mark.length() > 0 ? mark + "  " + price : price, c));
        }
        for (Bookmark b : AddBookMarkTask.getBookmarks(book.getBookID())) {
            rows.add(new Row("书签：" + b.getText(), DateUtil.formatDate(b.getCreateTime(), "yyyy-MM-dd HH:mm"), b));
        }
        for (PageInfoPositionRecord n : noteDao.getRecordsByBookId(book.getBookID())) {
            // A note shows the user's remark, or the quoted original text when the remark is null
            // or empty.
            String text = n.getRemarksText() == null || n.getRemarksText().length() == 0 ? n.getOriginalText() : n.getRemarksText();
            rows.add(new Row("笔记：" + text, DateUtil.formatDate(n.getCreateTime(), "yyyy-MM-dd HH:mm"), n));
        }
        return rows;
    }

    @Override
    protected void showRows(List<Row> result) {
        super.showRows(result);
        // Selects the first chapter row whose index equals currentIndex; bookmark and note rows
        // are passed over by the instanceof check.
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).data instanceof OnLineChapterInfo && ((OnLineChapterInfo) rows.get(i).data).getChapterIndex() == currentIndex) {
                listView.setSelection(i);
                break;
            }
        }
    }

    @Override
    protected void onRowClick(Row row) {
        Intent data;
        if (row.data instanceof Bookmark) {
            data = new Intent(ACTION_BOOK_MARK);
            data.putExtra("data", (Bookmark) row.data);
        } else if (row.data instanceof PageInfoPositionRecord) {
            data = new Intent(ACTION_BOOK_NOTE);
            data.putExtra("data", (PageInfoPositionRecord) row.data);
        } else {
            data = new Intent(ACTION_BOOK_DIR);
            data.putExtra("index", ((OnLineChapterInfo) row.data).getChapterIndex());
        }
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
