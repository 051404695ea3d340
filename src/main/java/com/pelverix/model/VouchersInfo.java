package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

/**
 * Coupons received on a day: the date, the count, when they expire (ms) and their source.
 */
public class VouchersInfo implements Serializable, AdapterEntity {
    private String date;
    private int coupon;
    private long endDate;
    private String source;

    public String getDate() {
        return date;
    }

    public int getCoupon() {
        return coupon;
    }

    public long getEndDate() {
        return endDate;
    }

    public String getSource() {
        return source;
    }
}
