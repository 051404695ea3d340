package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * A book bag of a featured row: its books' covers and its price against the books' own prices.
 */
public class HotModelByBag implements Serializable {
    private String id;
    private String title;
    private int bookCount;
    private int originalCoin;
    private int currentCoin;
    private List<String> covers;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getBookCount() {
        return bookCount;
    }

    public int getOriginalCoin() {
        return originalCoin;
    }

    public int getCurrentCoin() {
        return currentCoin;
    }

    public List<String> getCovers() {
        return covers;
    }
}
