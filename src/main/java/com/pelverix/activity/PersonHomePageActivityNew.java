/*
 * Builds a reader's home page from two sources. The UserExperience call for the given user id
 * gives a summary row and, if there are any, a row of favourite categories. ScreenRows.allSeries
 * supplies book lists, kept only when their userID matches. Only book-list rows carry data, their
 * series id, which onRowClick opens.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelverix.api.Api;

import java.util.ArrayList;
import java.util.List;

/**
 * A reader's home page: the reading record of the user (books read, reading time, days, favourite
 * categories: UserExperience) and the book lists the user made (a tap opens the list).
 */
public class PersonHomePageActivityNew extends SimpleListActivity {

    public static final String EXTRA_USER_ID = "user_id";

    public static Intent createIntent(Context context, String userId) {
        Intent intent = new Intent(context, PersonHomePageActivityNew.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        return intent;
    }

    @Override
    protected String getScreenTitle() {
        return "个人主页";
    }

    @Override
    protected List<Row> loadRows() throws Exception {
        String uid = getIntent().getStringExtra(EXTRA_USER_ID);
        List<Row> rows = new ArrayList<Row>();
        JsonElement e = Api.call("UserExperience", "userId", uid);
        // A null or non-object answer drops both summary rows but still lists the book lists.
        if (e != null && e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            rows.add(new Row("读过 " + ScreenRows.str(o, "readedBookCount") + " 本书",
                    "累计阅读 " + ScreenRows.str(o, "readTimes") + " 分钟，超过 " + ScreenRows.str(o, "rankRatio") + "% 的书友", null));
            StringBuilder cats = new StringBuilder();
            for (JsonElement c : ScreenRows.array(o, "categoryList")) {
                if (c.isJsonObject()) {
                    // Names are joined with "、", so "A" and "B" give "A、B"; with no object
                    // entries, the categories row is left out.
                    cats.append(cats.length() > 0 ? "、" : "").append(ScreenRows.str(c.getAsJsonObject(), "newCategoryName"));
                }
            }
            if (cats.length() > 0) {
                rows.add(new Row("喜欢的分类", cats.toString(), null));
            }
        }
        for (JsonObject so : ScreenRows.allSeries()) {
            // A null user id matches no book list.
            if (uid != null && uid.equals(ScreenRows.str(so, "userID"))) {
                rows.add(new Row("书单：" + ScreenRows.str(so, "name"), ScreenRows.str(so, "bookCount") + " 本  " + ScreenRows.str(so, "desc"),
                        ScreenRows.str(so, "id")));
            }
        }
        return rows;
    }

    @Override
    protected void onRowClick(Row row) {
        // The summary rows carry null and are ignored.
        if (row.data instanceof String) {
            startActivity(SpecialBookDetailsActivity.createIntent(this, (String) row.data));
        }
    }
}
