/*
 * Carries a book's card data to list adapters as an AdapterEntity. The text fields and both lists
 * have setters, so code can build or adjust a card. chapterCount, words, status, purchaseFlag and
 * format have only getters and keep whatever values filled them, 0 or null otherwise. Nothing is
 * initialized, so both lists stay null unless set.
 */
package com.pelverix.model.bookdetail;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;
import java.util.List;

/**
 * A book card (lists, search results, related books): id, title, author, cover, text, categories and tags; row1/row2 are extra lines a list may show, currOrder the sort order it was listed by.
 */
public class BookItem implements Serializable, AdapterEntity {
    private String id;
    private String title;
    private String author;
    private String img;
    private String desc;
    private String intro;
    private String row1;
    private String row2;
    private List<String> categories;
    private List<String> tags;
    private int chapterCount;
    private int words;
    private int status;
    private int purchaseFlag;
    private String format;
    /**
     * currOrder is the only numeric field with a setter, so a list can stamp the order it used
     * onto cards it already holds.
     */
    private int currOrder;

    public String getId() {
        return id;
    }

    /**
     * No equals or hashCode is defined here, so two cards with the same id are still distinct
     * objects to collections.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getRow1() {
        return row1;
    }

    public void setRow1(String row1) {
        this.row1 = row1;
    }

    public String getRow2() {
        return row2;
    }

    public void setRow2(String row2) {
        this.row2 = row2;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public int getWords() {
        return words;
    }

    public int getStatus() {
        return status;
    }

    public int getPurchaseFlag() {
        return purchaseFlag;
    }

    public String getFormat() {
        return format;
    }

    public int getCurrOrder() {
        return currOrder;
    }

    public void setCurrOrder(int currOrder) {
        this.currOrder = currOrder;
    }
}
