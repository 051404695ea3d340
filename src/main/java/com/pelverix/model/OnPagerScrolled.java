package com.pelverix.model;

/**
 * Told how far a pager scrolled (the offset of the current page and the scroll fraction).
 */
public interface OnPagerScrolled {
    void onScroll(float scrollA, float scrollB);
}
