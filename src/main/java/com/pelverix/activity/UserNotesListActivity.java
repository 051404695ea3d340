package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.core.sdk.core.BaseEvent;
import com.google.inject.Inject;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.service.SettingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's notes, one row per book (title, author, number of notes); a tap opens the notes of the book.
 * EVENT_TYPE_50 (notes of a book changed) reloads the list. getSampleBooks (first commit) lists only
 * records with bookFrom 0; the reader (first commit) stores every book's notes as "1", so the books of
 * getLocalBookRecords are added, counting their notes not marked deleted (opState 2).
 */
public class UserNotesListActivity extends SimpleListActivity {

    @Inject
    PageInfoPositionRecordDao noteDao;

    public static Intent createIntent(Context context) {
        return new Intent(context, UserNotesListActivity.class);
    }

    @Override
    protected String getScreenTitle() {
        return "我的笔记";
    }

    @Override
    protected String getEmptyText() {
        return "还没有笔记";
    }

    @Override
    protected List<Row> loadRows() throws Exception {
        List<Row> rows = new ArrayList<Row>();
        Map<String, PageInfoPositionRecordDao.TempSampleBook> books = noteDao.getSampleBooks();
        if (books == null) {
            books = new LinkedHashMap<String, PageInfoPositionRecordDao.TempSampleBook>();
        }
        for (PageInfoPositionRecord r : noteDao.getLocalBookRecords()) {
            if (r.getOpState() == 2) {
                continue;
            }
            PageInfoPositionRecordDao.TempSampleBook b = books.get(r.getBookId());
            if (b == null) {
                b = new PageInfoPositionRecordDao.TempSampleBook();
                b.setBookId(r.getBookId());
                b.setBookTitle(r.getBookTitle());
                b.setBookAuthor(r.getBookAuthor());
                b.setBookCoverUrl(r.getBookCoverUrl());
                b.setBookFrom("1");
                books.put(r.getBookId(), b);
            }
            b.setCount(b.getCount() + 1);
        }
        for (PageInfoPositionRecordDao.TempSampleBook b : books.values()) {
            rows.add(new Row(b.getBookTitle(), (b.getBookAuthor() == null ? "" : b.getBookAuthor() + "  ")
                    + b.getCount() + " 条笔记", b));
        }
        return rows;
    }

    @Override
    protected void onRowClick(Row row) {
        startActivity(UserNotesDetailListActivity.createIntent(this, (PageInfoPositionRecordDao.TempSampleBook) row.data));
    }

    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        if (event != null && event.getWhat() == SettingService.EVENT_TYPE_50) {
            reloadRows();
        }
    }
}
