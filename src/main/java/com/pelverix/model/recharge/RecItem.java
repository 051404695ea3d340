package com.pelverix.model.recharge;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.pelverix.model.PayType;
import com.pelverix.pay.PAY_TYPE;
import java.io.Serializable;

/**
 * A recharge level: the money paid (yuan), the gold bought and the gold given on top; platform is the mask of the platforms offering it (PAY_TYPE.platformMask bits).
 */
public class RecItem implements Serializable, AdapterEntity {
    private int money;
    private int gold;
    private int give;
    private int platform;

    /** The recharge screen entry of a platform, or null for none. */
    public static PayType getPayType(PAY_TYPE type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case alipay:
                return new PayType(type, "支付宝");
            case weixin:
                return new PayType(type, "微信支付");
            default:
                return new PayType(type, "银联支付");
        }
    }

    public int getMoney() {
        return money;
    }

    public int getGold() {
        return gold;
    }

    public int getGive() {
        return give;
    }

    public int getPlatform() {
        return platform;
    }
}
