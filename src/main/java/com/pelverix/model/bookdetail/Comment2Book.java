/*
 * Holds one book comment read-only, with only getters, so its fields keep what filled them. date
 * stays text and is not parsed here. up, rank and rating are plain ints, and no range is checked.
 */
package com.pelverix.model.bookdetail;

import java.io.Serializable;

/**
 * A comment shown on a book's detail page.
 */
public class Comment2Book implements Serializable {
    private String id;
    private int up;
    private int rank;
    private int rating;
    private String content;
    private String date;
    private String userId;
    private String img;
    private String userName;

    public String getId() {
        return id;
    }

    public int getUp() {
        return up;
    }

    public int getRank() {
        return rank;
    }

    public int getRating() {
        return rating;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getUserId() {
        return userId;
    }

    public String getImg() {
        return img;
    }

    public String getUserName() {
        return userName;
    }
}
