package com.pelverix.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * A row of the featured tab: its layout type and title, the data it shows, its statistics key, the click callback of its books and extra flags.
 */
public class HotModel implements Serializable {
    private int layoutType;
    private String title;
    private List<Book> books;
    private List<HotModelByTag> tags;
    private List<HotModelByBag> bags;
    private List<JXBuglet> buglets;
    private JXBanner banner;
    private HotStat stat;
    private transient ClickCallBack ccb;
    private HashMap<String, String> extras = new HashMap<String, String>();

    /** Called when a book of the row is clicked. */
    public interface ClickCallBack {
        void callback(Book book, int layoutType, int position, HotStat stat);
    }

    /** An extra flag of the row (for example KEY_SHOW_OR_HIDDEN_DISCOUNT_BOOK), or null. */
    public String get(String key) {
        return extras == null ? null : extras.get(key);
    }

    public void put(String key, String value) {
        if (extras == null) {
            extras = new HashMap<String, String>();
        }
        extras.put(key, value);
    }

    public int getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Book> getBooks() {
        return books;
    }

    public void setBooks(List<Book> books) {
        this.books = books;
    }

    public List<HotModelByTag> getTags() {
        return tags;
    }

    public void setTags(List<HotModelByTag> tags) {
        this.tags = tags;
    }

    public List<HotModelByBag> getBags() {
        return bags;
    }

    public void setBags(List<HotModelByBag> bags) {
        this.bags = bags;
    }

    public List<JXBuglet> getBuglets() {
        return buglets;
    }

    public void setBuglets(List<JXBuglet> buglets) {
        this.buglets = buglets;
    }

    public JXBanner getBanner() {
        return banner;
    }

    public void setBanner(JXBanner banner) {
        this.banner = banner;
    }

    public HotStat getStat() {
        return stat;
    }

    public void setStat(HotStat stat) {
        this.stat = stat;
    }

    public ClickCallBack getCcb() {
        return ccb;
    }

    public void setCcb(ClickCallBack ccb) {
        this.ccb = ccb;
    }
}
