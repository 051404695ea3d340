package com.pelverix.model.temp;

import java.io.Serializable;

/**
 * Where a VIP purchase or a recharge started: the book, the kind ("vip" or "recharge"), the entry it came from, and the gold and money of a recharge.
 */
public class TempUserSourceParam implements Serializable {
    private String bookId;
    private String type;
    private String from;
    private int gold;
    private float money;

    private TempUserSourceParam(String bookId, String type, String from) {
        this.bookId = bookId;
        this.type = type;
        this.from = from;
    }

    /** A VIP purchase started at the book from the entry vipType. */
    public static TempUserSourceParam createByVip(String bookId, String vipType) {
        return new TempUserSourceParam(bookId, "vip", vipType);
    }

    /** A recharge started at the book from the entry from. */
    public static TempUserSourceParam createByRecharge(String bookId, String from) {
        return new TempUserSourceParam(bookId, "recharge", from);
    }

    public String getBookId() {
        return bookId;
    }

    public String getType() {
        return type;
    }

    public String getFrom() {
        return from;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }
}
