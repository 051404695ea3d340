/*
 * All fields except cartoon are fixed by the constructor. commentCount is only the count passed
 * in, and nothing here updates it.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * The book a book-club (comment) screen is about.
 */
public class BookClub implements Serializable {
    private String bookId;
    private String bookDesc;
    private String bookTitle;
    private String bookCoverURL;
    private int commentCount;
    /**
     * Not a constructor argument, so it stays false until setCartoon(true) is called; comic
     * screens have to set it after construction.
     */
    private boolean cartoon;

    public BookClub(String bookId, String bookDesc, String bookTitle, String bookCoverURL, int commentCount) {
        this.bookId = bookId;
        this.bookDesc = bookDesc;
        this.bookTitle = bookTitle;
        this.bookCoverURL = bookCoverURL;
        this.commentCount = commentCount;
    }

    public String getBookId() {
        return bookId;
    }

    public String getBookDesc() {
        return bookDesc;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public String getBookCoverURL() {
        return bookCoverURL;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public boolean isCartoon() {
        return cartoon;
    }

    public void setCartoon(boolean cartoon) {
        this.cartoon = cartoon;
    }
}
