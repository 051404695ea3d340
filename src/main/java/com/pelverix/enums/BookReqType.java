package com.pelverix.enums;

/**
 * What a book list is requested by: the author's books or a tag's books.
 */
public enum BookReqType {
    Author(1), Tag(2);

    public final int value;

    private BookReqType(int value) {
        this.value = value;
    }
}
