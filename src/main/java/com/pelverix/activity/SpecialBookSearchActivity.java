/*
 * Keeps a map of chosen books keyed by book ID. The map starts from the "data" extra. The screen
 * lists the first 50 results of a keyword search. A row click toggles that book in the map and
 * sends the matching add or remove event, carrying the book, to SpecialBookNewActivity's location.
 * It then rebuilds only that row so its check mark follows the map. Nothing is requested until the
 * search button supplies a non-empty keyword.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.core.sdk.core.BaseEvent;
import com.pelverix.api.Api;
import com.pelverix.model.Book;
import com.pelverix.service.SettingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Picks books for a new book list: search by keyword, a tap adds the book to the list being made
 * (EVENT_TYPE_63 to SpecialBookNewActivity) or takes it out again (EVENT_TYPE_64). The books already chosen
 * come in the "data" extra. Leaving answers RESULT_OK.
 */
public class SpecialBookSearchActivity extends SimpleListActivity implements View.OnClickListener {

    /**
     * Maps book ID to book. Membership decides both the check-mark prefix of a row and whether a
     * click adds or removes the book.
     */
    private HashMap<String, Book> selected = new HashMap<String, Book>();
    private String keyword = "";

    public static Intent createIntent(Context context) {
        return new Intent(context, SpecialBookSearchActivity.class);
    }

    @Override
    protected String getScreenTitle() {
        return "添加书籍";
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onScreenCreated() {
        Object data = getIntent().getSerializableExtra("data");
        if (data instanceof HashMap) {
            // The extra is copied into a new map, so toggling here never changes the map object
            // taken from the intent.
            selected = new HashMap<String, Book>((HashMap<String, Book>) data);
        }
        showHeader("搜索书名或作者，点选加入书单");
        input.setVisibility(View.VISIBLE);
        input.setHint("书名/作者");
        button.setVisibility(View.VISIBLE);
        button.setText("搜索");
        button.setOnClickListener(this);
        // The result is set up front, so every way of leaving reports RESULT_OK. The chosen books
        // travel by events, not by a result intent.
        setResult(Activity.RESULT_OK);
    }

    @Override
    protected boolean isLoadOnCreate() {
        // There is no request on create. The search waits for a keyword from onClick.
        return false;
    }

    @Override
    public void onClick(View v) {
        keyword = input.getText().toString().trim();
        // The keyword field is always overwritten with the trimmed input. An empty or
        // whitespace-only input leaves the current rows in place.
        if (keyword.length() > 0) {
            reloadRows();
        }
    }

    @Override
    protected List<Row> loadRows() throws Exception {
        List<Row> rows = new ArrayList<Row>();
        // Only page 1 with size 50 is requested. No further pages are fetched.
        for (Book b : ScreenRows.books(ScreenRows.array(Api.call("KeyWordSearch", "kw", keyword, "page", 1, "size", 50), "books"))) {
            rows.add(row(b));
        }
        return rows;
    }

    private Row row(Book b) {
        Row r = ScreenRows.bookRow(b);
        // Keeps the detail text built by ScreenRows.bookRow but rebuilds the title with the check
        // prefix. The row data is the book itself, which onRowClick casts back.
        return new Row((selected.containsKey(b.getBookID()) ? "✓ " : "") + b.getBookTitle(), r.detail, b);
    }

    @Override
    protected void onRowClick(Row row) {
        Book b = (Book) row.data;
        // Toggling goes by book ID, so the same book found by another keyword still counts as
        // chosen.
        boolean add = !selected.containsKey(b.getBookID());
        if (add) {
            selected.put(b.getBookID(), b);
        } else {
            selected.remove(b.getBookID());
        }
        BaseEvent event = new BaseEvent(findLocation(SpecialBookNewActivity.class),
                add ? SettingService.EVENT_TYPE_63 : SettingService.EVENT_TYPE_64);
        event.setData(b);
        sendEvent(event);
        // The clicked row is replaced in place by a freshly built one. If the row is no longer in
        // the list (index -1), nothing is redrawn.
        int i = rows.indexOf(row);
        if (i >= 0) {
            rows.set(i, row(b));
            rowAdapter.notifyDataSetChanged();
        }
    }
}
