package com.pelverix.task.bookclub;

import android.accounts.Account;
import android.content.Context;

import com.pelverix.task.UserTask;
import com.pelverix.api.Api;

/**
 * Publishes a book request in the book club; a temp user is refused (UserNotReallyValid).
 */
public class PublishBookClubTask extends UserTask {

    private final String content;

    public PublishBookClubTask(Context context, String content) {
        super(context);
        this.content = content;
    }

    @Override
    protected Object doWithAccount(Account account) throws Exception {
        String id = Api.callString("BookClubPublish", "uid", account.name, "content", content);
        return id.length() > 0;
    }
}
