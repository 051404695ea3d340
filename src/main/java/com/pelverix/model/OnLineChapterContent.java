/*
 * Carries one chapter fetched online. The identifying fields are read-only, while content and
 * cartoonList have setters, so the loaded text or the comic pages can be replaced after the object
 * is built.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.List;

/**
 * The content of an online chapter: text, or the page list of a comic chapter.
 */
public class OnLineChapterContent implements Serializable {
    private String id;
    private String bookId;
    private String name;
    private int chapterIndex;
    private String content;
    private List<Cartoon> cartoonList;

    public String getId() {
        return id;
    }

    public String getBookId() {
        return bookId;
    }

    public String getName() {
        return name;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public String getContent() {
        return content;
    }

    /**
     * Replaces the text in this same object, so every holder of it sees the new text.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public List<Cartoon> getCartoonList() {
        return cartoonList;
    }

    public void setCartoonList(List<Cartoon> cartoonList) {
        this.cartoonList = cartoonList;
    }
}
