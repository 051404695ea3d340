/*
 * Base for list screens: a subclass supplies the title and loadRows, and may override onRowClick,
 * onScreenCreated, isLoadOnCreate and getEmptyText. onCreate binds the views, attaches an adapter
 * over the shared rows list, calls onScreenCreated and then, by default, loads once. reloadRows
 * runs loadRows in a LoadTask and skips the call while a load is running; showRows refills rows in
 * place. emptyView shows the loading text, the failure text, or getEmptyText when no rows remain.
 */
package com.pelverix.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.Book;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the plain list screens: an action bar with the screen's title, an optional header (text, inputs,
 * button), a list of two-line rows loaded in the background by {@link #loadRows()}, and a text shown while
 * loading, when the list is empty or when loading failed.
 */
public abstract class SimpleListActivity extends SupperActivity {

    /** A background load of a list: a failure's text shows in emptyView, with no error tips. */
    public abstract static class LoadTask<T> extends BaseTask<T> {
        /**
         * The same view shows the loading text, so a failure's message replaces it.
         */
        private final TextView emptyView;

        public LoadTask(Context context, TextView emptyView) {
            super(context);
            this.emptyView = emptyView;
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            emptyView.setVisibility(View.VISIBLE);
            // A failure with no message shows only "加载失败"; otherwise the message follows a colon.
            emptyView.setText(e.getMessage() == null ? "加载失败" : "加载失败：" + e.getMessage());
        }

        @Override
        protected boolean isShowErrorTips() {
            // Returning false leaves emptyView as the only place an error appears.
            return false;
        }
    }

    /** One row: a title, a second line and the object it stands for. */
    public static class Row {
        public final String title;
        public final String detail;
        public final Object data;

        public Row(String title, String detail, Object data) {
            // Null title and detail become "", so the adapter can call detail.length() without a
            // null check.
            this.title = title == null ? "" : title;
            this.detail = detail == null ? "" : detail;
            this.data = data;
        }
    }

    protected ListView listView;
    protected TextView emptyView;
    protected View headerLayout;
    protected TextView headerText;
    protected EditText input;
    protected EditText input2;
    protected Button button;
    /**
     * This exact list backs rowAdapter, so it must be changed in place (clear and addAll) and
     * never replaced, or the list view would stop following it.
     */
    protected final List<Row> rows = new ArrayList<Row>();
    protected ArrayAdapter<Row> rowAdapter;
    /**
     * Set while a load runs; onFinally clears it, and reloadRows returns early while it is set, so
     * a request made during a load is dropped rather than queued.
     */
    private boolean loading;

    @Override
    protected int getContentView() {
        return R.layout.act_simple_list;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu(getScreenTitle());
    }

    protected abstract String getScreenTitle();

    /** The rows, read off the main thread. */
    protected abstract List<Row> loadRows() throws Exception;

    /** A tap on a book's row opens the book. */
    protected void onRowClick(Row row) {
        if (row.data instanceof Book) {
            ScreenRows.openBook(this, (Book) row.data, getClass().getSimpleName());
        }
    }

    protected String getEmptyText() {
        return "暂无内容";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = (ListView) findViewById(R.id.act_simple_list_view);
        emptyView = (TextView) findViewById(R.id.act_simple_list_empty);
        headerLayout = findViewById(R.id.act_simple_list_header);
        headerText = (TextView) findViewById(R.id.act_simple_list_header_text);
        input = (EditText) findViewById(R.id.act_simple_list_input);
        input2 = (EditText) findViewById(R.id.act_simple_list_input2);
        button = (Button) findViewById(R.id.act_simple_list_button);
        rowAdapter = createRowAdapter(this, rows);
        listView.setAdapter(rowAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps outside the current rows are ignored, so a position never indexes past the
                // list.
                if (position >= 0 && position < rows.size()) {
                    onRowClick(rows.get(position));
                }
            }
        });
        // The hook runs before the first load, so a subclass can set up its header and inputs, or
        // turn off loading on create, first.
        onScreenCreated();
        if (isLoadOnCreate()) {
            reloadRows();
        }
    }

    /** Hook for the header and extras, before the first load. */
    protected void onScreenCreated() {
    }

    protected boolean isLoadOnCreate() {
        return true;
    }

    protected void showHeader(String text) {
        headerLayout.setVisibility(View.VISIBLE);
        headerText.setText(text == null ? "" : text);
    }

    /** Loads the rows again and shows them. */
    public void reloadRows() {
        if (loading) {
            return;
        }
        loading = true;
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText("加载中…");
        new LoadTask<List<Row>>(this, emptyView) {
            @Override
            protected List<Row> performTask() throws Exception {
                return loadRows();
            }

            @Override
            protected void onSuccess(List<Row> result) throws Exception {
                showRows(result);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                loading = false;
            }
        }.execute();
    }

    /**
     * rows is refilled in place and the adapter notified; a null result leaves the list empty and
     * emptyView visible with the empty text.
     */
    protected void showRows(List<Row> result) {
        rows.clear();
        if (result != null) {
            rows.addAll(result);
        }
        rowAdapter.notifyDataSetChanged();
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        emptyView.setText(getEmptyText());
    }

    /** A two-line row adapter (android.R.layout.simple_list_item_2). */
    public static ArrayAdapter<Row> createRowAdapter(Context context, List<Row> rows) {
        // Passing text1 lets super.getView inflate or recycle the two-line layout; title and
        // detail are then written over what it set.
        return new ArrayAdapter<Row>(context, android.R.layout.simple_list_item_2, android.R.id.text1, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                Row r = getItem(position);
                ((TextView) v.findViewById(android.R.id.text1)).setText(r.title);
                TextView t2 = (TextView) v.findViewById(android.R.id.text2);
                t2.setText(r.detail);
                // An empty detail hides the second line, so single-line rows take less height.
                t2.setVisibility(r.detail.length() == 0 ? View.GONE : View.VISIBLE);
                return v;
            }
        };
    }
}
