package com.pelverix.task;

import android.content.Context;

import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.model.ChapterDiscussData;

/**
 * One page of a chapter's discussions (hot ones and all).
 */
public class ChapterDiscussLoadTask extends BaseTask<ChapterDiscussData> {

    private final String chapterId;
    private final int pageIndex;
    private final int size;

    public ChapterDiscussLoadTask(Context context, String chapterId, int pageIndex, int size) {
        super(context);
        this.chapterId = chapterId;
        this.pageIndex = pageIndex;
        this.size = size;
    }

    @Override
    protected ChapterDiscussData performTask() throws Exception {
        return Api.call(ChapterDiscussData.class, "ChapterDiscussList", "chapterId", chapterId, "page", pageIndex, "size", size);
    }

    public int getPageIndex() {
        return pageIndex;
    }
}
