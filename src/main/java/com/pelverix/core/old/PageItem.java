package com.pelverix.core.old;

import java.io.Serializable;

/**
 * One showable piece of a chapter (its title or a paragraph), or the part of it that a page shows,
 * with the screen rows it takes on that page (rawStartY to rawEndY).
 */
public class PageItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int TYPE_TEXT = 0;
    /** The running head of a page (the chapter title in small type). */
    public static final int TYPE_HEADER = 1;
    /** The chapter title at the start of a chapter. */
    public static final int TYPE_CHAPTER_TITLE = 2;

    private String text;
    private int type;
    /** The item's index in its chapter (-1 for a page's running head). */
    private int showableIndex;
    /** The first character of the item that the page shows. */
    private int startIndex;
    private float rawStartY;
    private float rawEndY;

    public PageItem(String text, int type, int showableIndex) {
        this.text = text == null ? "" : text;
        this.type = type;
        this.showableIndex = showableIndex;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    public int getShowableIndex() {
        return showableIndex;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public float getRawStartY() {
        return rawStartY;
    }

    public float getRawEndY() {
        return rawEndY;
    }

    public void setRawY(float startY, float endY) {
        this.rawStartY = startY;
        this.rawEndY = endY;
    }

    @Override
    public String toString() {
        return "PageItem{" + type + "," + showableIndex + "," + text + "}";
    }
}
