/*
 * Makes one RewardInfo call for the book id from the intent and turns the reply into rows. A
 * summary row holds the ranking and reward totals, followed by one row per entry of the "gifts"
 * array with its name and coin price. Every row carries null data, and a reply that is not a JSON
 * object yields an empty list.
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
 * The reward record of a book (RewardInfo): its ranking, the coins and readers that rewarded it, and the
 * gifts one can give.
 */
public class BookReadingRewardRecordActivity extends SimpleListActivity {

    public static Intent getStartIntent(Context context, String bookId) {
        Intent intent = new Intent(context, BookReadingRewardRecordActivity.class);
        intent.putExtra("bookId", bookId);
        return intent;
    }

    @Override
    protected String getScreenTitle() {
        return "打赏记录";
    }

    @Override
    protected List<Row> loadRows() throws Exception {
        List<Row> rows = new ArrayList<Row>();
        JsonElement e = Api.call("RewardInfo", "bookId", getIntent().getStringExtra("bookId"));
        if (e != null && e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            rows.add(new Row("打赏榜第 " + ScreenRows.str(o, "ranking") + " 名",
                    ScreenRows.str(o, "awardUserTotal") + " 位书友共打赏 " + ScreenRows.str(o, "awardCoinTotal") + " 金币", null));
            for (JsonElement g : ScreenRows.array(o, "gifts")) {
                // Each gifts entry must be a JSON object for getAsJsonObject to succeed.
                JsonObject go = g.getAsJsonObject();
                rows.add(new Row(ScreenRows.str(go, "name"), ScreenRows.str(go, "coinNum") + " 金币", null));
            }
        }
        return rows;
    }
}
