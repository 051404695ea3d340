package com.pelverix.model;

import java.io.Serializable;

/**
 * Statistics key of a featured row: the title the clicks are reported under.
 */
public class HotStat implements Serializable {
    private String sendFromTitle;

    public HotStat() {
    }

    public HotStat(String sendFromTitle) {
        this.sendFromTitle = sendFromTitle;
    }

    public String getSendFromTitle() {
        return sendFromTitle;
    }
}
