/*
 * Base class for the plain list pages: subclasses supply rows through loadRows and react to taps
 * through onRowClick. reloadRows runs loadRows in a SimpleListActivity.LoadTask and swaps the
 * result into rows, the list behind the shared adapter. The loading flag drops a reload requested
 * while another is running; it does not queue it.
 */
package com.pelverix.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.activity.SimpleListActivity;
import com.pelverix.activity.SimpleListActivity.Row;
import com.pelverix.base.SuperFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the plain list pages: a list of two-line rows loaded in the background by {@link #loadRows()},
 * with a text while loading, when empty or when loading failed (same layout as SimpleListActivity).
 */
public abstract class SimpleListFragment extends SuperFragment {

    protected ListView listView;
    protected TextView emptyView;
    /**
     * Backs rowAdapter. It is cleared and refilled only in onSuccess, followed by
     * notifyDataSetChanged.
     */
    protected final List<Row> rows = new ArrayList<Row>();
    protected ArrayAdapter<Row> rowAdapter;
    private boolean loading;

    @Override
    protected int getContentView() {
        return R.layout.act_simple_list;
    }

    protected abstract List<Row> loadRows() throws Exception;

    protected void onRowClick(Row row) {
    }

    protected String getEmptyText() {
        return "暂无内容";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.act_simple_list_view);
        emptyView = (TextView) view.findViewById(R.id.act_simple_list_empty);
        rowAdapter = SimpleListActivity.createRowAdapter(getActivity(), rows);
        listView.setAdapter(rowAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Taps at positions outside rows are ignored.
                if (position >= 0 && position < rows.size()) {
                    onRowClick(rows.get(position));
                }
            }
        });
        reloadRows();
    }

    public void reloadRows() {
        // Does nothing before the view exists (emptyView is still null) or while a load runs. A
        // subclass that calls this early, such as from a setter, relies on onViewCreated to start
        // the load.
        if (loading || getActivity() == null || emptyView == null) {
            return;
        }
        loading = true;
        // During a reload the old rows stay visible. The loading text appears only when there are
        // no rows yet.
        if (rows.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("加载中…");
        }
        new SimpleListActivity.LoadTask<List<Row>>(getActivity(), emptyView) {
            @Override
            protected List<Row> performTask() throws Exception {
                return loadRows();
            }

            @Override
            protected void onSuccess(List<Row> result) throws Exception {
                // If the fragment lost its activity or view before the result arrived, the result
                // is discarded.
                if (emptyView == null || getActivity() == null) {
                    return;
                }
                rows.clear();
                if (result != null) {
                    rows.addAll(result);
                }
                rowAdapter.notifyDataSetChanged();
                emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
                emptyView.setText(getEmptyText());
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Runs after success and failure alike, so a failed load does not block later
                // reloads.
                loading = false;
            }
        }.execute();
    }
}
