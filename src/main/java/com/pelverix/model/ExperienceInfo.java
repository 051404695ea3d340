package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * The user's reading experience: books read, reading time, rank among readers (%), days of use, and the lists behind the charts.
 */
public class ExperienceInfo implements Serializable {
    private int readedBookCount;
    private int readTimes;
    private int rankRatio;
    private int days;
    private List<ExperienceCategoryInfo> categoryList;
    private List<ExperienceReadTimeInfo> readTimeList;

    public int getReadedBookCount() {
        return readedBookCount;
    }

    public int getReadTimes() {
        return readTimes;
    }

    public int getRankRatio() {
        return rankRatio;
    }

    public int getDays() {
        return days;
    }

    public List<ExperienceCategoryInfo> getCategoryList() {
        return categoryList;
    }

    public List<ExperienceReadTimeInfo> getReadTimeList() {
        return readTimeList;
    }
}
