package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.pelverix.api.Api;

import java.util.List;

/**
 * Books recommended for the current user (the server's RecommendBooks: books not yet on the user's shelf).
 */
public class PersonalityRecommendListActivity extends SimpleListActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, PersonalityRecommendListActivity.class);
    }

    @Override
    protected String getScreenTitle() {
        return "为你推荐";
    }

    @Override
    protected List<Row> loadRows() throws Exception {
        return ScreenRows.bookRows(ScreenRows.array(Api.call("RecommendBooks"), "books"));
    }
}
