/*
 * Describes one book list for the detail page. Its contents (name, desc, num, urls) are read-only,
 * while id, myPublish and collected have setters, so code can change them on an existing object.
 */
package com.pelverix.model.bookdetail;

import java.io.Serializable;
import java.util.List;

/**
 * A book list (series) that holds the book: name, text, number of books and some covers.
 */
public class BookRelatedSeries implements Serializable {
    private String id;
    private String name;
    private String desc;
    /**
     * num is its own field and need not equal urls.size().
     */
    private int num;
    private List<String> urls;
    private boolean myPublish;
    private boolean collected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public int getNum() {
        return num;
    }

    public List<String> getUrls() {
        return urls;
    }

    public boolean isMyPublish() {
        return myPublish;
    }

    public void setMyPublish(boolean myPublish) {
        this.myPublish = myPublish;
    }

    public boolean isCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }
}
