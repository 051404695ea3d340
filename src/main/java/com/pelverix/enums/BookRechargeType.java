package com.pelverix.enums;

/**
 * Price filter of the category book list; value is the "rechargeType" query value.
 */
public enum BookRechargeType {
    Default(0), Vip(1), Recharge(2), Free(3);

    public final int value;

    private BookRechargeType(int value) {
        this.value = value;
    }
}
