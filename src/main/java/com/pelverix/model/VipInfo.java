package com.pelverix.model;

import java.io.Serializable;

/**
 * The user's VIP state: VIP time left (ms, 0 = not VIP) and when it ends.
 */
public class VipInfo implements Serializable {
    private boolean vip;
    private long vipFreeTime;
    private long endTime;

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public long getVipFreeTime() {
        return vipFreeTime;
    }

    public void setVipFreeTime(long vipFreeTime) {
        this.vipFreeTime = vipFreeTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
