/*
 * One comic page. Every field except index has a setter, so index only comes from deserialization
 * and is otherwise 0. chapterIndex, pageIndex and pageSize are set by callers to place the page.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * One comic page: its image and size, and where it stands in the chapter.
 */
public class Cartoon implements Serializable {
    private String url;
    /**
     * width and height are 0 until they are set or deserialized.
     */
    private int width;
    private int height;
    private int index;
    private int chapterIndex;
    private int pageIndex;
    private int pageSize;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getIndex() {
        return index;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
