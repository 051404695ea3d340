package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.pelverix.api.Api;

/**
 * Posts a discussion topic on a chapter; a temp user is refused (UserNotReallyValid: bind a phone first).
 */
public class DiscussSubmitTask extends UserTask<Boolean> {

    private final String chapterId;
    private final String content;

    public DiscussSubmitTask(Context context, String chapterId, String content) {
        super(context);
        this.chapterId = chapterId;
        this.content = content;
    }

    @Override
    protected Boolean doWithAccount(Account account) throws Exception {
        String id = Api.callString("ChapterDiscussSubmit", "uid", account.name, "chapterId", chapterId, "content", content);
        return id.length() > 0;
    }
}
