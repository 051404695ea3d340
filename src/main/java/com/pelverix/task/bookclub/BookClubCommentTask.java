package com.pelverix.task.bookclub;

import android.accounts.Account;
import android.content.Context;

import com.pelverix.task.UserTask;
import com.pelverix.api.Api;
import com.pelverix.model.BookCommentNew;

/**
 * One page of the comments the user replied to (type 1, as BookClubMyReplayFragmentNew asks) or of the user's own (type 2).
 */
public class BookClubCommentTask extends UserTask {

    private final int type;
    private final int page;

    public BookClubCommentTask(Context context, int type, int page) {
        super(context);
        this.type = type;
        this.page = page;
    }

    @Override
    protected Object doWithAccount(Account account) throws Exception {
        return Api.call(BookCommentNew.class, "MyComments", "uid", account.name, "type", type, "page", page);
    }

    public int getPage() {
        return page;
    }
}
