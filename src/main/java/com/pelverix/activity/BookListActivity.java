package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.pelverix.api.Api;
import com.pelverix.model.BookTag;
import com.pelverix.model.Rank;

import java.util.List;

/**
 * A list of books: opened from a landing (LandUtil) the books of a category (by id, optionally titled),
 * of a search keyword, of a tag, of a ranking ("new" = newest first) or of a partner; from the user centre
 * the books the user collected. A tap opens the book.
 */
public class BookListActivity extends SimpleListActivity {

    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_PARAM = "param";
    public static final String EXTRA_TITLE = "title";
    static final int MODE_CATEGORY = 0;
    static final int MODE_KEYWORD = 1;
    static final int MODE_TAG = 2;
    static final int MODE_RANK = 3;
    static final int MODE_COLLECT = 4;
    static final int MODE_PARTNER = 5;

    private static Intent create(Context ctx, int mode, String param, String title) {
        Intent intent = new Intent(ctx, BookListActivity.class);
        intent.putExtra(EXTRA_MODE, mode);
        intent.putExtra(EXTRA_PARAM, param);
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

    /** The books the user collected. */
    public static Intent createIntent(Context ctx) {
        return create(ctx, MODE_COLLECT, "", "我的收藏");
    }

    /** The books matching a name (a book title in 《》 from a discussion). */
    public static Intent createIntent(Context ctx, String keyword) {
        return create(ctx, MODE_KEYWORD, keyword, keyword);
    }

    /** The books of a partner (publisher) from a push or advert. */
    public static Intent createPartnerIntent(Context ctx, String partnerId, String title) {
        return create(ctx, MODE_PARTNER, partnerId, title);
    }

    public static Intent createIntentById(Context ctx, String categoryId) {
        return create(ctx, MODE_CATEGORY, categoryId, "书单");
    }

    public static Intent createIntentByKey(Context ctx, String keyword) {
        return create(ctx, MODE_KEYWORD, keyword, keyword);
    }

    public static Intent createTagIntent(Context ctx, BookTag tag) {
        return create(ctx, MODE_TAG, tag.getTagID(), tag.getTagName());
    }

    public static Intent createRankIntent(Context ctx, Rank rank) {
        return create(ctx, MODE_RANK, rank.getID(), rank.getRankName());
    }

    public static Intent createIntentWithTitle(Context ctx, String categoryId, String title) {
        return create(ctx, MODE_CATEGORY, categoryId, title);
    }

    public static Intent createIntentWithName(Context ctx, String categoryId, String name) {
        return create(ctx, MODE_CATEGORY, categoryId, name);
    }

    @Override
    protected String getScreenTitle() {
        String t = getIntent().getStringExtra(EXTRA_TITLE);
        return t == null || t.length() == 0 ? "书单" : t;
    }

    @Override
    protected List<Row> loadRows() throws Exception {
        int mode = getIntent().getIntExtra(EXTRA_MODE, MODE_CATEGORY);
        String param = getIntent().getStringExtra(EXTRA_PARAM);
        JsonElement r;
        switch (mode) {
            case MODE_KEYWORD:
                r = Api.call("KeyWordSearch", "kw", param, "page", 1, "size", 50);
                break;
            case MODE_COLLECT:
                r = Api.call("CollectList");
                break;
            case MODE_PARTNER:
                r = Api.call("CategoryBooks", "categoryId", "", "partnerId", param, "order", 1, "page", 1);
                break;
            case MODE_TAG:
                r = Api.call("CategoryBooks", "categoryId", "", "label", param, "order", 1, "page", 1);
                break;
            case MODE_RANK:
                // "new" lists the latest updated books first, any other ranking the most read
                r = Api.call("CategoryBooks", "categoryId", "", "order", "new".equals(param) ? 2 : 5, "page", 1);
                break;
            default:
                r = Api.call("CategoryBooks", "categoryId", param, "order", 1, "page", 1);
                break;
        }
        return ScreenRows.bookRows(ScreenRows.array(r, "books"));
    }
}
