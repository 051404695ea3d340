package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelverix.api.Api;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.User;
import com.pelverix.task.online.ChapterStatusCodes;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Buys a batch of chapters of an online book for the logged-in user (chapters from the start index on). Free and
 * already bought chapters are not paid again; when nothing is left to pay the batch is only downloaded. The server
 * refuses a short balance (GoldCoinTooLittleException) and nothing is bought.
 */
public class BuyChaptersTask extends UserTask {

    private final Book book;
    private final List<OnLineChapterInfo> chapters;
    private final int buyCount;
    private int startIndex = 0;
    private String password;
    private String rechargeName;
    private int goldCount;
    private boolean downloadOnly;
    private final List<OnLineChapterInfo> buyChapters = new ArrayList<>();
    private final List<String> knownBought = new ArrayList<>();

    public BuyChaptersTask(Context context, Book book, List<OnLineChapterInfo> chapters, int buyCount) {
        super(context);
        this.book = book;
        this.chapters = chapters == null ? new ArrayList<OnLineChapterInfo>() : chapters;
        this.buyCount = buyCount;
    }

    @Override
    protected Object doWithAccount(Account account) throws Exception {
        return run(account);
    }

    public Object run(Account account) throws Exception {
        return buy(account);
    }

    public Boolean buy(Account account) throws Exception {
        return buyChapters(account);
    }

    /** Takes the chapters the device knows as bought (from index from on) out of the ones to pay. */
    protected void updateChapterStatusCode(int from) {
        List<String> ids = ChapterStatusCodes.get(getBookId());
        knownBought.clear();
        if (ids == null) {
            return;
        }
        for (int i = Math.max(0, from); i < chapters.size(); i++) {
            String id = chapters.get(i).getId();
            if (ids.contains(id)) {
                knownBought.add(id);
            }
        }
    }

    public Boolean buyChapters(Account account) throws Exception {
        buyChapters.clear();
        if (book != null && book.isNeedBuyAll()) {
            return buyWholeBook(account);
        }
        List<String> toPay = new ArrayList<>();
        List<String> bought = ChapterStatusCodes.get(getBookId());
        for (int i = Math.max(0, startIndex); i < chapters.size(); i++) {
            OnLineChapterInfo c = chapters.get(i);
            buyChapters.add(c);
            boolean owned = c.getCoin() <= 0 || knownBought.contains(c.getId()) || (bought != null && bought.contains(c.getId()));
            if (!owned) {
                toPay.add(c.getId());
            }
        }
        if (toPay.isEmpty()) {
            downloadOnly = true;
            return !buyChapters.isEmpty();
        }
        StringBuilder ids = new StringBuilder();
        for (String id : toPay) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(id);
        }
        JsonElement r = Api.call("BuyChapters", "uid", account.name, "bookId", getBookId(), "chapterIds", ids.toString(),
                "password", password, "rechargeName", rechargeName);
        if (r == null || !r.isJsonObject()) {
            return Boolean.FALSE;
        }
        JsonObject o = r.getAsJsonObject();
        goldCount = o.has("goldCount") ? o.get("goldCount").getAsInt() : 0;
        List<String> all = new ArrayList<>(ChapterStatusCodes.getPurchasedChapterIds(getBookId()));
        for (String id : toPay) {
            if (!all.contains(id)) {
                all.add(id);
            }
        }
        ChapterStatusCodes.put(all, getBookId());
        if (o.has("user") && o.get("user").isJsonObject()) {
            UserUtil.saveBalance(account.name, Api.gson().fromJson(o.get("user"), User.class));
        }
        return Boolean.TRUE;
    }

    /** A book sold only whole (R2cActivity's sheet, type 1): its chapters are bought with the book. */
    private Boolean buyWholeBook(Account account) throws Exception {
        JsonElement r = Api.call("BuyBook", "uid", account.name, "bookId", getBookId(), "gold", buyCount);
        if (r == null || !r.isJsonObject()) {
            return Boolean.FALSE;
        }
        JsonObject o = r.getAsJsonObject();
        goldCount = o.has("goldNum") ? o.get("goldNum").getAsInt() : 0;
        List<String> all = new ArrayList<>(ChapterStatusCodes.getPurchasedChapterIds(getBookId()));
        for (OnLineChapterInfo c : chapters) {
            buyChapters.add(c);
            if (!all.contains(c.getId())) {
                all.add(c.getId());
            }
        }
        ChapterStatusCodes.put(all, getBookId());
        if (o.has("user") && o.get("user").isJsonObject()) {
            UserUtil.saveBalance(account.name, Api.gson().fromJson(o.get("user"), User.class));
        }
        return Boolean.TRUE;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRechargeName(String rechargeName) {
        this.rechargeName = rechargeName;
    }

    public Book getBook() {
        return book;
    }

    public Book getBuyBook() {
        return book;
    }

    public String getBookId() {
        return book == null ? null : book.getBookID();
    }

    /** The chapters bought or owned in this batch (to download). */
    public List<OnLineChapterInfo> getChapters() {
        return buyChapters;
    }

    public List<OnLineChapterInfo> getBuyChapters() {
        return buyChapters;
    }

    public int getBuyCount() {
        return buyCount;
    }

    /** Gold spent by the purchase. */
    public int getGoldCount() {
        return goldCount;
    }

    /** True when nothing had to be paid (the batch is only downloaded). */
    public boolean isDownloadOnly() {
        return downloadOnly;
    }

    /** True when every chapter of the batch is already on the device. */
    public boolean isAllDownloaded() {
        for (OnLineChapterInfo c : buyChapters) {
            File f = new File(PathUtil.getChapterFilePath(getBookId(), c.getId()));
            if (!f.exists() || f.length() <= 10) {
                return false;
            }
        }
        return true;
    }
}
