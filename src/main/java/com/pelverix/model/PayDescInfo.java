package com.pelverix.model;

import java.io.Serializable;

/**
 * What a chapter costs the user now, and why.
 */
public class PayDescInfo implements Serializable {
    private int needPayCoin;
    private String payDesc;

    private PayDescInfo(int needPayCoin, String payDesc) {
        this.needPayCoin = needPayCoin;
        this.payDesc = payDesc;
    }

    /**
     * The price of a chapter of the book whose list price is coin: nothing while the book is free
     * for a limited time, the discount price (at most the list price) during a discount, else the
     * list price.
     */
    public static PayDescInfo getInstance(Book book, int coin) {
        if (coin <= 0) {
            return new PayDescInfo(0, "免费章节");
        }
        if (book != null && book.hasFree()) {
            return new PayDescInfo(0, "限时免费");
        }
        if (book != null && book.hasDiscount()) {
            int d = Math.min(coin, book.getDiscountGoldNum());
            return new PayDescInfo(d, "限时打折:" + d + "金币(原价" + coin + "金币)");
        }
        return new PayDescInfo(coin, coin + "金币");
    }

    public int getNeedPayCoin() {
        return needPayCoin;
    }

    public String getPayDesc() {
        return payDesc;
    }
}
