package com.pelverix.model;

import java.io.Serializable;

/**
 * Reply of a chapter purchase: the chapter, what it cost, and the user's gold and coupons after it.
 */
public class OnLineBuyResult implements Serializable {
    private String chapterId;
    private int chapterIndex;
    private String userId;
    private int needCoin;
    private int needPayCoin;
    private int gold;
    private int coupon;

    public String getChapterId() {
        return chapterId;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public String getUserId() {
        return userId;
    }

    public int getNeedCoin() {
        return needCoin;
    }

    public int getNeedPayCoin() {
        return needPayCoin;
    }

    public int getGold() {
        return gold;
    }

    public int getCoupon() {
        return coupon;
    }
}
