package com.pelverix.pay;

/**
 * Payment platforms. code is the platform id the recharge config names; platformMask is the bit a recharge item's platform field sets when the item is offered on this platform.
 */
public enum PAY_TYPE {
    alipay(1, 1), weixin(2, 2), union(3, 4);

    public final int code;
    public final int platformMask;

    private PAY_TYPE(int code, int platformMask) {
        this.code = code;
        this.platformMask = platformMask;
    }

    /** The platform with this id, or null for an unknown or null id. */
    public static PAY_TYPE fromCode(Integer code) {
        if (code == null) {
            return null;
        }
        for (PAY_TYPE t : values()) {
            if (t.code == code) {
                return t;
            }
        }
        return null;
    }
}
