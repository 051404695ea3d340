package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.pelverix.api.Api;

import java.util.List;

/**
 * The cloud shelf: the books kept on the server for the signed-in user (ShelfList); a tap opens the book.
 */
public class UserCloudBookShelfCategoryActivity extends SimpleListActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, UserCloudBookShelfCategoryActivity.class);
    }

    @Override
    protected String getScreenTitle() {
        return "云书架";
    }

    @Override
    protected String getEmptyText() {
        return "云书架还没有书";
    }

    @Override
    protected List<Row> loadRows() throws Exception {
        return ScreenRows.bookRows(ScreenRows.array(Api.call("ShelfList"), "books"));
    }
}
