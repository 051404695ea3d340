/*
 * Plain holder for one category tile, with no logic beyond getters and setters.
 */
package zsjh.wj.novel.model.bean;

/**
 * A category tile: name, type (male/female/press), book count and one cover.
 */
public class BookSortBean {
    private String name;
    /**
     * A free-text value; nothing here limits it to the three kinds named above.
     */
    private String type;
    /**
     * Reads 0 when never set.
     */
    private int bookCount;
    /**
     * Holds a single cover string per tile.
     */
    private String bookCover;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getBookCount() {
        return bookCount;
    }

    public void setBookCount(int bookCount) {
        this.bookCount = bookCount;
    }

    public String getBookCover() {
        return bookCover;
    }

    public void setBookCover(String bookCover) {
        this.bookCover = bookCover;
    }
}
