/*
 * Posts a reply in a discussion as the account's user and reports whether the server returned an
 * id for it.
 */
package com.pelverix.task.bookclub;

import android.accounts.Account;
import android.content.Context;

import com.pelverix.task.UserTask;
import com.pelverix.api.Api;

/**
 * Replies to a discussion (or to one reply in it); a temp user is refused (UserNotReallyValid).
 */
public class ReplyTask extends UserTask<Boolean> {

    private final String discussId;
    /**
     * The reply being answered inside the discussion, sent as given.
     */
    private final String replyTargetId;
    private final String content;
    /**
     * Sent by enum name, or as null when no type was given.
     */
    private final RequestType type;

    public ReplyTask(Context context, String discussId, String replyTargetId, String content, RequestType type) {
        super(context);
        this.discussId = discussId;
        this.replyTargetId = replyTargetId;
        this.content = content;
        this.type = type;
    }

    @Override
    protected Boolean doWithAccount(Account account) throws Exception {
        String id = Api.callString("Reply", "uid", account.name, "discussId", discussId, "replyTargetId", replyTargetId,
                "content", content, "type", type == null ? null : type.name());
        // True only when the returned id is not empty.
        return id.length() > 0;
    }
}
