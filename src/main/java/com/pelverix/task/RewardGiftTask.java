package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.pelverix.api.Api;
import com.pelverix.model.User;
import com.pelverix.util.UserUtil;

/**
 * Gives a gift to a book's author; a short balance is refused by the server (GoldCoinTooLittleException).
 */
public class RewardGiftTask extends UserTask<Boolean> {

    private final String bookId;
    private final String giftId;

    public RewardGiftTask(Context context, String bookId, String giftId) {
        super(context);
        this.bookId = bookId;
        this.giftId = giftId;
    }

    @Override
    protected Boolean doWithAccount(Account account) throws Exception {
        User fresh = Api.call(User.class, "RewardGift", "uid", account.name, "bookId", bookId, "giftId", giftId);
        UserUtil.saveBalance(account.name, fresh);
        return fresh != null;
    }
}
