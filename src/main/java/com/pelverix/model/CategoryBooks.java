package com.pelverix.model;

import com.pelverix.model.bookdetail.BookItem;
import java.io.Serializable;
import java.util.List;

/**
 * One page of a category's books and the category's labels.
 */
public class CategoryBooks implements Serializable {
    private boolean end;
    private List<TagItem> tags;
    private List<BookItem> books;

    public boolean isEnd() {
        return end;
    }

    public List<TagItem> getTags() {
        return tags;
    }

    public List<BookItem> getBooks() {
        return books;
    }
}
