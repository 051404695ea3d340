/*
 * A read-only purchase row with getters only. gold and coupon are separate amounts, and time is
 * kept as the reply's string without being parsed.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

/**
 * A purchase: the book, the chapter, the gold and coupons spent, and when.
 */
public class BuyRecord implements Serializable, AdapterEntity {
    private String bookId;
    private String bookTitle;
    private String chapterName;
    private int gold;
    private int coupon;
    private String time;

    public String getBookId() {
        return bookId;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public String getChapterName() {
        return chapterName;
    }

    public int getGold() {
        return gold;
    }

    public int getCoupon() {
        return coupon;
    }

    public String getTime() {
        return time;
    }
}
