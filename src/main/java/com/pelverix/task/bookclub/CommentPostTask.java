package com.pelverix.task.bookclub;

import android.accounts.Account;
import android.content.Context;

import com.pelverix.task.UserTask;
import com.pelverix.api.Api;

/**
 * Posts a comment on a book (rating 0..10); the result is the new comment's id. A temp user is refused
 * (UserNotReallyValid).
 */
public class CommentPostTask extends UserTask<String> {

    private final String bookId;
    private final String title;
    private final String content;
    private final int rating;

    public CommentPostTask(Context context, String bookId, String title, String content, int rating) {
        super(context);
        this.bookId = bookId;
        this.title = title;
        this.content = content;
        this.rating = rating;
    }

    @Override
    protected String doWithAccount(Account account) throws Exception {
        return Api.callString("CommentPost", "uid", account.name, "bookId", bookId, "title", title, "content", content,
                "rating", rating);
    }
}
