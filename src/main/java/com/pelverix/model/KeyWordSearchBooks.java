/*
 * Carries one result page of a keyword search, read only through getters.
 */
package com.pelverix.model;

import com.pelverix.model.bookdetail.BookItem;
import java.io.Serializable;
import java.util.List;

/**
 * One page of a keyword search.
 */
public class KeyWordSearchBooks implements Serializable {
    /**
     * True on the last page, so paging can stop there.
     */
    private boolean end;
    /**
     * Kept apart from the size of books, which holds only this page's items.
     */
    private int total;
    private int tagDataSource;
    private List<BookItem> books;

    public boolean isEnd() {
        return end;
    }

    public int getTotal() {
        return total;
    }

    public int getTagDataSource() {
        return tagDataSource;
    }

    public List<BookItem> getBooks() {
        return books;
    }
}
