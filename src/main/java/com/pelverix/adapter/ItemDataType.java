package com.pelverix.adapter;

/**
 * Kind of a row of a mixed list (shelf, recommendations): a book or an advert slot.
 */
public enum ItemDataType {
    BOOK,
    ADVERT
}
