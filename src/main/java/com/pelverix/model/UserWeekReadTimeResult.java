/*
 * Holds the week's reading summary as a read-only object. With only getters and no setters or
 * constructor arguments, its fields keep whatever value reflective filling, such as
 * deserialization, gave them, and are 0 or false otherwise.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * This week's reading time (seconds) and the coupons it can be exchanged for.
 */
public class UserWeekReadTimeResult implements Serializable {
    private int readTimes;
    private int canExchangeCoupon;
    private boolean topLimit;
    private int needReadTimes;
    private int hasExchangedCoupon;

    public int getReadTimes() {
        return readTimes;
    }

    public int getCanExchangeCoupon() {
        return canExchangeCoupon;
    }

    public boolean isTopLimit() {
        return topLimit;
    }

    public int getNeedReadTimes() {
        return needReadTimes;
    }

    public int getHasExchangedCoupon() {
        return hasExchangedCoupon;
    }
}
