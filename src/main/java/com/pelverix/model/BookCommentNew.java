/*
 * A read-only page reply. end and total default to false and 0, and comments stays null if the
 * reply leaves it out, so callers have to check it.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of comments.
 */
public class BookCommentNew implements Serializable {
    private boolean end;
    private int total;
    private List<BookCommentItem> comments;

    public boolean isEnd() {
        return end;
    }

    public int getTotal() {
        return total;
    }

    public List<BookCommentItem> getComments() {
        return comments;
    }
}
