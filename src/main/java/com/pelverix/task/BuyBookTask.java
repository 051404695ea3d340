/*
 * Buys a whole book for the account given by UserTask or, through the boolean constructor, only
 * puts the book on the shelf via AddToShelfTask. A purchase sends the book id and gold to the
 * "BuyBook" call, keeps the bought count and gold from the reply, and saves the balance from the
 * returned user. The getters read those results after the task has run.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelverix.api.Api;
import com.pelverix.model.Book;
import com.pelverix.model.User;
import com.pelverix.util.UserUtil;

/**
 * Buys a whole book for the logged-in user; a short balance is refused by the server (GoldCoinTooLittleException).
 */
public class BuyBookTask extends UserTask {

    private final Book book;
    private final int gold;
    private final boolean finishSelf;
    private boolean shelfOnly;
    private int buyCount;
    private int goldNum;
    private User user;

    public BuyBookTask(Context context, Book book, int gold) {
        super(context);
        this.book = book;
        this.gold = gold;
        this.finishSelf = false;
    }

    /** The form run after chapters were bought (R2bActivity.startBuyTask): it puts the book on the shelf, buys nothing. */
    public BuyBookTask(Context context, Book book, boolean finishSelf) {
        super(context);
        this.book = book;
        this.gold = 0;
        this.finishSelf = finishSelf;
        this.shelfOnly = true;
    }

    @Override
    protected Object doWithAccount(Account account) throws Exception {
        if (shelfOnly) {
            // The shelf-only form stops here: no purchase is made and the AddToShelfTask result is
            // returned.
            return new AddToShelfTask(getContext(), book, true).performTask();
        }
        JsonElement r = Api.call("BuyBook", "uid", account.name, "bookId", getBookId(), "gold", gold);
        if (r == null || !r.isJsonObject()) {
            // A reply that is not an object counts as a failed purchase without an exception.
            return Boolean.FALSE;
        }
        JsonObject o = r.getAsJsonObject();
        buyCount = o.has("buyCount") ? o.get("buyCount").getAsInt() : 0;
        // Without goldNum in the reply, the gold that was asked for is taken as spent.
        goldNum = o.has("goldNum") ? o.get("goldNum").getAsInt() : gold;
        User current = UserUtil.getUser();
        User fresh = o.has("user") && o.get("user").isJsonObject() ? Api.gson().fromJson(o.get("user"), User.class) : null;
        UserUtil.saveBalance(account.name, fresh);
        // The stored local user wins over the one in the reply; the reply's user is used only when
        // no user was saved.
        user = current != null ? current : fresh;
        return Boolean.TRUE;
    }

    /** The buyer (with the balance after the purchase). */
    public User getUser() {
        if (user == null) {
            return UserUtil.getUser();
        }
        return user;
    }

    public Book getBook() {
        return book;
    }

    public String getBookId() {
        return book == null ? null : book.getBookID();
    }

    public String getBookID() {
        return getBookId();
    }

    public int getBuyCount() {
        return buyCount;
    }

    /** Gold spent. */
    public int getGoldNum() {
        return goldNum;
    }

    public String getSourceName() {
        return book == null ? "" : book.getBookTitle();
    }

    public boolean isFinishSelf() {
        return finishSelf;
    }
}
