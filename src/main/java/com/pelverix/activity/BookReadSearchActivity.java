package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonElement;
import com.pelverix.api.Api;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.task.online.ChapterStatusCodes;
import com.pelverix.util.ReglexUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-text search in the book being read: each chapter the user may read is searched for the keyword
 * and every hit is a row (chapter name and the text around it); a tap answers the reader with the
 * "search_result" extra (ReglexUtil.SearchResult).
 */
public class BookReadSearchActivity extends SimpleListActivity implements View.OnClickListener {

    private static final int MAX_HITS = 200;

    private Book book;
    private String keyword = "";

    public static Intent createIntent(Context context, Book book) {
        Intent intent = new Intent(context, BookReadSearchActivity.class);
        intent.putExtra("book", book);
        return intent;
    }

    @Override
    protected String getScreenTitle() {
        return "全文搜索";
    }

    @Override
    protected boolean isLoadOnCreate() {
        return false;
    }

    @Override
    protected void onScreenCreated() {
        book = (Book) getIntent().getSerializableExtra("book");
        showHeader(book == null ? "" : "在《" + book.getBookTitle() + "》中搜索");
        input.setVisibility(View.VISIBLE);
        input.setHint("关键字");
        button.setVisibility(View.VISIBLE);
        button.setText("搜索");
        button.setOnClickListener(this);
        emptyView.setText("输入关键字搜索全书");
    }

    @Override
    public void onClick(View v) {
        keyword = input.getText().toString().trim();
        if (keyword.length() > 0) {
            reloadRows();
        }
    }

    @Override
    protected String getEmptyText() {
        return "没有找到“" + keyword + "”";
    }

    @Override
    protected List<Row> loadRows() throws Exception {
        List<Row> rows = new ArrayList<Row>();
        if (book == null || keyword.length() == 0) {
            return rows;
        }
        for (OnLineChapterInfo c : ChapterStatusCodes.fetchChapterInfos(book.getBookID(), 0)) {
            String content;
            try {
                JsonElement e = Api.call("ChapterContent", "bookId", book.getBookID(), "chapterId", c.getId(),
                        "format", book.getBookFormat());
                content = e != null && e.isJsonObject() ? ScreenRows.str(e.getAsJsonObject(), "content") : "";
            } catch (Exception e) {
                if (e instanceof IOException) {
                    throw e;
                }
                continue; // a chapter the user may not read yet
            }
            // the page of a hit = its number in the book; the reader finds it by the keyword
            for (ReglexUtil.SearchResult r : ReglexUtil.search(content, keyword, c.getChapterIndex(), 0)) {
                r.setPageIndex(rows.size());
                rows.add(new Row(c.getName(), r.getText(), r));
                if (rows.size() >= MAX_HITS) {
                    return rows;
                }
            }
        }
        return rows;
    }

    @Override
    protected void onRowClick(Row row) {
        Intent data = new Intent();
        data.putExtra("search_result", (ReglexUtil.SearchResult) row.data);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
