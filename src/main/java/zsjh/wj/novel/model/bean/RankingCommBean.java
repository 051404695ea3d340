/*
 * Plain holder with no logic: each setter stores the given value as it is.
 */
package zsjh.wj.novel.model.bean;

/**
 * A ranking: id, title, cover of its first book and its first book titles.
 */
public class RankingCommBean {
    private String id;
    private String title;
    private String picture;
    /**
     * The array is stored and returned as the same object, so changes a caller makes to it show
     * through getBooks.
     */
    private String[] books;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String[] getBooks() {
        return books;
    }

    public void setBooks(String[] books) {
        this.books = books;
    }
}
