/*
 * Read-only holder for one recommended book: with no constructor arguments or setters, every field
 * keeps its default (null, or 0 for readPeopleCount) unless it is filled by means other than this
 * class's methods.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A book of the daily recommendation cards.
 */
public class RecommendBook implements Serializable {
    private String bookId;
    private String title;
    private String bookName;
    private String bookCover;
    private int readPeopleCount;
    private String recommendTxt;
    private String subScript;

    public String getBookId() {
        return bookId;
    }

    public String getTitle() {
        return title;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookCover() {
        return bookCover;
    }

    public int getReadPeopleCount() {
        return readPeopleCount;
    }

    public String getRecommendTxt() {
        return recommendTxt;
    }

    public String getSubScript() {
        return subScript;
    }
}
