/*
 * Builds the rows of one book-list page from ScreenRows.allSeries, orders them by the "type"
 * argument, and opens a list's details by its id when tapped.
 */
package com.pelverix.fragment;

import com.google.gson.JsonObject;
import com.pelverix.activity.ScreenRows;
import com.pelverix.activity.SimpleListActivity.Row;
import com.pelverix.activity.SpecialBookDetailsActivity;
import com.pelverix.adapter.FragmentSpecialBookListAdapterNew;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A page of the book-list square ("type" argument): 0 featured (most books), 1 most collected,
 * 2 most rewarded, 3 newest. A tap opens the book list.
 */
public class SpecialBookListFragment extends SimpleListFragment {

    @Override
    protected List<Row> loadRows() throws Exception {
        final int type = getArguments() == null ? 0 : getArguments().getInt(FragmentSpecialBookListAdapterNew.ARG_TYPE, 0);
        List<JsonObject> items = ScreenRows.allSeries();
        // Type 3 keeps the order that allSeries returns; every other type sorts by a count field,
        // highest first.
        if (type != 3) {
            // Type 1 sorts by num, type 2 by grantCount, and type 0 or any other value by
            // bookCount.
            final String key = type == 1 ? "num" : type == 2 ? "grantCount" : "bookCount";
            Collections.sort(items, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    // Subtracting a from b gives descending order: counts 5 and 12 put 12 first.
                    // Missing fields count as 0.
                    return num(ScreenRows.str(b, key)) - num(ScreenRows.str(a, key));
                }
            });
        }
        List<Row> rows = new ArrayList<Row>();
        for (JsonObject o : items) {
            rows.add(new Row(ScreenRows.str(o, "name"), ScreenRows.str(o, "nickName") + "  " + ScreenRows.str(o, "bookCount")
                    + " 本  " + ScreenRows.str(o, "desc"), ScreenRows.str(o, "id")));
        }
        return rows;
    }

    /**
     * Returns 0 for any text that Integer.parseInt rejects, such as "" or "1.5".
     */
    private static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    protected void onRowClick(Row row) {
        startActivity(SpecialBookDetailsActivity.createIntent(getActivity(), (String) row.data));
    }
}
