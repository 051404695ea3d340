package com.pelverix.model;

import java.io.Serializable;

/**
 * Click statistics of an advert slot: the slot and the clicks counted.
 */
public class FocusMapClickStatistics implements Serializable {
    private String location;
    private int clickCount;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }
}
