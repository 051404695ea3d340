package com.pelverix.enums;

/**
 * Writing status filter of the category book list; value is the "writingStatus" query value.
 */
public enum WritingStatus {
    Unknown(-1), Writing(0), Completed(1);

    public final int value;

    private WritingStatus(int value) {
        this.value = value;
    }
}
