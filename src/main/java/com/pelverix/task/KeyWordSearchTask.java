package com.pelverix.task;

import android.content.Context;

import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.model.KeyWordSearchBooks;

import java.util.HashMap;
import java.util.Map;

/**
 * One page of the books whose title, author, tags or description contain a keyword; optionally also the ids of
 * the books on the shelf (to mark those already added).
 */
public class KeyWordSearchTask extends BaseTask {

    private final String keyword;
    private final int page;
    private final boolean needShelfIds;
    private Map<String, String> shelfBookIds = new HashMap<>();

    public KeyWordSearchTask(Context context, String keyword, int page, boolean needShelfIds) {
        super(context);
        this.keyword = keyword;
        this.page = page;
        this.needShelfIds = needShelfIds;
    }

    @Override
    protected Object performTask() throws Exception {
        if (needShelfIds) {
            try {
                shelfBookIds = ShelfStore.getBookIds();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return Api.call(KeyWordSearchBooks.class, "KeyWordSearch", "kw", keyword, "page", page, "size", 20);
    }

    public int getPage() {
        return page;
    }

    public String getKeyword() {
        return keyword;
    }

    /** Lower-cased ids of the shelf's books (empty unless asked for). */
    public Map<String, String> getShelfBookIds() {
        return shelfBookIds;
    }
}
