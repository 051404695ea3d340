/*
 * Buys one chapter with the BuyChapter call for the account. When a reply comes back, the chapter
 * is recorded as bought through ChapterStatusCodes, and the new gold and coupon balances are saved
 * on the logged-in user if it is the same account. The constructor first fills the index and price
 * from the cached chapter list, so the getters have values even when the purchase throws.
 */
package com.pelverix.task.online;

import android.accounts.Account;
import android.content.Context;

import com.pelverix.task.UserTask;
import com.pelverix.api.Api;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineBuyResult;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.User;
import com.pelverix.util.UserUtil;

import java.util.Collections;
import java.util.List;

/**
 * Buys one chapter of an online book for the logged-in user. The server refuses a short balance
 * (GoldCoinTooLittleException); getNeedCoin() then tells the price.
 */
public class BuyOnlineChapterTask extends UserTask {

    private final Book book;
    private final String chapterId;
    /**
     * Stays -1 until the cached list or the server reply gives an index.
     */
    private int chapterIndex = -1;
    private int needCoin;
    private int needPayCoin;

    public BuyOnlineChapterTask(Context context, Book book, String chapterId) {
        super(context);
        this.book = book;
        this.chapterId = chapterId;
        // The loop does not stop at a match, so if several cached entries share the id, the last
        // one's values win.
        List<OnLineChapterInfo> cached = ChapterStatusCodes.getCachedChapterInfos(book.getBookID());
        if (cached != null) {
            for (OnLineChapterInfo c : cached) {
                if (chapterId != null && chapterId.equals(c.getId())) {
                    chapterIndex = c.getChapterIndex();
                    needCoin = c.getCoin();
                    needPayCoin = c.getCoin();
                }
            }
        }
    }

    @Override
    protected Object doWithAccount(Account account) throws Exception {
        OnLineBuyResult r = Api.call(OnLineBuyResult.class, "BuyChapter", "uid", account.name, "bookId", book.getBookID(),
                "chapterId", chapterId);
        // A null reply leaves the values from the cache, marks nothing as bought and is returned
        // as it is.
        if (r != null) {
            chapterIndex = r.getChapterIndex();
            needCoin = r.getNeedCoin();
            needPayCoin = r.getNeedPayCoin();
            ChapterStatusCodes.markBought(book.getBookID(), Collections.singletonList(chapterId));
            User user = UserUtil.getUser();
            // Balances are saved only when the account is the logged-in user, so a purchase for
            // another account never changes that user's stored balances.
            if (user != null && account.name.equals(user.getUserID())) {
                user.setAndroidGoldNum(r.getGold());
                user.setCoupon(r.getCoupon());
                UserUtil.saveUser(user);
            }
        }
        return r;
    }

    public String getChapterId() {
        return chapterId;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public int getNeedCoin() {
        return needCoin;
    }

    public int getNeedPayCoin() {
        return needPayCoin;
    }
}
