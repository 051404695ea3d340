package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseTask;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.task.online.ChapterStatusCodes;

import java.util.List;

/**
 * The chapter list of an online book from the server (the cached copy when the server cannot be reached).
 */
public class ChapterListLoadTask extends BaseTask<List<OnLineChapterInfo>> {

    private final String bookId;

    public ChapterListLoadTask(Context context, String bookId) {
        super(context);
        this.bookId = bookId;
    }

    @Override
    protected List<OnLineChapterInfo> performTask() throws Exception {
        try {
            return ChapterStatusCodes.fetchChapterInfos(bookId, 0);
        } catch (Exception e) {
            List<OnLineChapterInfo> cached = ChapterStatusCodes.getCachedChapterInfos(bookId);
            if (cached != null && cached.size() > 0) {
                return cached;
            }
            throw e;
        }
    }
}
