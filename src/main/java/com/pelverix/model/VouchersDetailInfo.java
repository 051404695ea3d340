package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

/**
 * One coupon grant or use: count, source and time.
 */
public class VouchersDetailInfo implements Serializable, AdapterEntity {
    private int coupon;
    private String source;
    private String time;

    public int getCoupon() {
        return coupon;
    }

    public String getSource() {
        return source;
    }

    public String getTime() {
        return time;
    }
}
