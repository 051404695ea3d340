/*
 * Filters ScreenRows.allSeries() to lists whose userID equals the current user's or whose
 * collected field is the text "true". Each such row is tagged with the list's id. A final row with
 * null data leads to the create screen. The list reloads on resume once rows exist, so a list made
 * or changed on another screen shows on return.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.pelverix.model.User;
import com.pelverix.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The book lists the current user made or collected; a tap opens the list, the last row makes a new one.
 */
public class UserOwnBookListActivity extends SimpleListActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, UserOwnBookListActivity.class);
    }

    @Override
    protected String getScreenTitle() {
        return "我的书单";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only when rows already exist. A resume with an empty list starts no request
        // here.
        if (!rows.isEmpty()) {
            reloadRows();
        }
    }

    @Override
    protected List<Row> loadRows() throws Exception {
        User user = UserUtil.getUser();
        // Without a user the ID is empty, so mostly collected lists match, plus any list whose
        // userID is empty.
        String uid = user == null ? "" : user.getUserID();
        List<Row> rows = new ArrayList<Row>();
        for (JsonObject o : ScreenRows.allSeries()) {
            boolean mine = uid.equals(ScreenRows.str(o, "userID"));
            if (mine || "true".equals(ScreenRows.str(o, "collected"))) {
                rows.add(new Row(ScreenRows.str(o, "name"), (mine ? "我创建的" : "我收藏的") + "  "
                        + ScreenRows.str(o, "bookCount") + " 本", ScreenRows.str(o, "id")));
            }
        }
        // Null data marks this as the create row. onRowClick sends every non-String row to
        // SpecialBookNewActivity.
        rows.add(new Row("+ 创建书单", "", null));
        return rows;
    }

    @Override
    protected void onRowClick(Row row) {
        if (row.data instanceof String) {
            startActivity(SpecialBookDetailsActivity.createIntent(this, (String) row.data));
        } else {
            startActivity(SpecialBookNewActivity.createIntent(this));
        }
    }
}
