package com.pelverix.model;

import java.io.Serializable;

/**
 * Reply of a sign-in: the coupons gained, when they expire (ms), and the coupons the user has now.
 */
public class Coupon implements Serializable {
    private int coupon;
    private long endDate;
    private int total;

    public int getCoupon() {
        return coupon;
    }

    public long getEndDate() {
        return endDate;
    }

    public int getTotal() {
        return total;
    }
}
