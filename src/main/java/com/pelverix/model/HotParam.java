package com.pelverix.model;

import java.io.Serializable;

/**
 * Where a book was shown in the featured tab (row and position), kept with the book for statistics.
 */
public class HotParam implements Serializable {
    private String title;
    private int position;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
