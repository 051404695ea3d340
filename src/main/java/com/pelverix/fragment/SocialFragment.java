package com.pelverix.fragment;

import android.content.Intent;

import com.pelverix.activity.BookClubMyCommentActivity;
import com.pelverix.activity.BookClubSpecialActivity;
import com.pelverix.activity.SimpleListActivity.Row;
import com.pelverix.activity.SpecialBookListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The community tab (added when the server's social config enables it): the entries of the book club
 * (help finding books, the book-list square, my reviews) followed by the latest book reviews.
 */
public class SocialFragment extends BookClubCommentFragment {

    private static final int SEEK = 1, LISTS = 2, MINE = 3;

    @Override
    protected List<Row> loadRows() throws Exception {
        List<Row> rows = new ArrayList<Row>();
        rows.add(new Row("书荒互助", "求书、荐书", SEEK));
        rows.add(new Row("书单广场", "书友们的书单", LISTS));
        rows.add(new Row("我的书评", "", MINE));
        rows.addAll(super.loadRows());
        return rows;
    }

    @Override
    protected void onRowClick(Row row) {
        if (!(row.data instanceof Integer)) {
            super.onRowClick(row);
            return;
        }
        Intent intent;
        switch ((Integer) row.data) {
            case SEEK:
                intent = BookClubSpecialActivity.newSeekIntent(getActivity(), "书荒互助");
                break;
            case LISTS:
                intent = SpecialBookListActivity.createIntent(getActivity());
                break;
            default:
                intent = BookClubMyCommentActivity.newIntent(getActivity());
                break;
        }
        startActivity(intent);
    }
}
