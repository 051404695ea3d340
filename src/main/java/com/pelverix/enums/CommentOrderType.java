package com.pelverix.enums;

/**
 * Order of book comments; the value is the "order" query value (0 all by time, 1 hot).
 */
public enum CommentOrderType {
    All(0), Hot(1);

    private final int value;

    private CommentOrderType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
