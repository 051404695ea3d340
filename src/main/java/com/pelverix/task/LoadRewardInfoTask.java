package com.pelverix.task;

import android.content.Context;

import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.model.resp.AwardInfo;

/**
 * The rewards of a book: ranking, totals, the latest rewarders and the gifts one can give.
 */
public class LoadRewardInfoTask extends BaseTask<AwardInfo> {

    private final String bookId;

    public LoadRewardInfoTask(Context context, String bookId) {
        super(context);
        this.bookId = bookId;
    }

    @Override
    protected AwardInfo performTask() throws Exception {
        return Api.call(AwardInfo.class, "RewardInfo", "bookId", bookId);
    }
}
