package com.pelverix.enums;

/**
 * Order of book-club posts; the value is the "order" query value (1 hot, 2 new).
 */
public enum PostOrderType {
    Hot(1), New(2);

    private final int value;

    private PostOrderType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
