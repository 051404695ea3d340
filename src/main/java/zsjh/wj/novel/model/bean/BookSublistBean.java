/*
 * Plain holder pairing a major category name with the list of its minor category names.
 */
package zsjh.wj.novel.model.bean;

import java.util.ArrayList;

/**
 * A major category with its minor categories.
 */
public class BookSublistBean {
    private String major;
    /**
     * Declared as ArrayList rather than List, so setMins accepts only that type.
     */
    private ArrayList<String> mins;

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public ArrayList<String> getMins() {
        return mins;
    }

    public void setMins(ArrayList<String> mins) {
        this.mins = mins;
    }
}
