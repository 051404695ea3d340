/*
 * Fetches one page of sign-in cards as a RespSignCardsWrapper; the page number is passed through
 * unchanged.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.api.Api;
import com.pelverix.base.BaseTask;
import com.pelverix.http.resp.RespSignCardsWrapper;

/**
 * One page of the cards of the sign-in page.
 */
public class SignCardsTask extends BaseTask<RespSignCardsWrapper> {

    private final int page;

    public SignCardsTask(Context context, int page) {
        super(context);
        this.page = page;
    }

    @Override
    protected RespSignCardsWrapper performTask() throws Exception {
        return Api.call(RespSignCardsWrapper.class, "SignCards", "page", page);
    }

    /**
     * Lets the caller tell which page a finished task's result belongs to.
     */
    public int getPage() {
        return page;
    }
}
