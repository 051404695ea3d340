package com.pelverix.model;

import java.io.Serializable;

/**
 * Reading time of a book on a day: seconds read and the day (yyyy-MM-dd); tmpTotalTime is the seconds read in the current session.
 */
public class ReadTimeItem implements Serializable {
    private String bookId;
    private int seconds;
    private String date;
    private int tmpTotalTime;

    public ReadTimeItem(String bookId, int seconds, String date) {
        this.bookId = bookId;
        this.seconds = seconds;
        this.date = date;
    }

    public String getBookId() {
        return bookId;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public String getDate() {
        return date;
    }

    public int getTmpTotalTime() {
        return tmpTotalTime;
    }

    public void setTmpTotalTime(int tmpTotalTime) {
        this.tmpTotalTime = tmpTotalTime;
    }
}
