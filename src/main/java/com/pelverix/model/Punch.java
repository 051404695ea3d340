package com.pelverix.model;

import java.io.Serializable;

/**
 * A sign-in day of the week: the date (yyyy-MM-dd), whether it was a VIP sign, and whether the day is still to come.
 */
public class Punch implements Serializable {
    private String userId;
    private String signDate;
    private int signType;
    private boolean vipSign;
    private boolean future;

    public Punch(String userId, String signDate, int signType) {
        this.userId = userId;
        this.signDate = signDate;
        this.signType = signType;
    }

    public String getUserId() {
        return userId;
    }

    public String getSignDate() {
        return signDate;
    }

    public int getSignType() {
        return signType;
    }

    public boolean isVipSign() {
        return vipSign;
    }

    public boolean isFuture() {
        return future;
    }

    public void setFuture(boolean future) {
        this.future = future;
    }
}
