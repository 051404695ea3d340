/*
 * Plain holder for one entry of a book list. It pairs the list author's comment with a flat copy
 * of the book's id, category, title, cover, intro, monthly flag, word count and retention ratio.
 */
package zsjh.wj.novel.model.bean;

/**
 * One book inside a book list, with the list author's comment.
 */
public class BookLikeDetialBean {
    private String comment;
    private String bookId;
    private String bookCat;
    private String bookTItle;
    private String bookCover;
    private String bookLongintro;
    /**
     * A String here, while BookDetailBean holds allowMonthly as a boolean, so a comparison between
     * the two needs a conversion.
     */
    private String bookAllowMonthly;
    /**
     * An int that reads 0 when never set.
     */
    private int bookWordcount;
    /**
     * Kept as a string, like retentionRatio in BookDetailBean.
     */
    private String bookRetentionRatio;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookCat() {
        return bookCat;
    }

    public void setBookCat(String bookCat) {
        this.bookCat = bookCat;
    }

    public String getBookTItle() {
        return bookTItle;
    }

    public void setBookTItle(String bookTItle) {
        this.bookTItle = bookTItle;
    }

    public String getBookCover() {
        return bookCover;
    }

    public void setBookCover(String bookCover) {
        this.bookCover = bookCover;
    }

    public String getBookLongintro() {
        return bookLongintro;
    }

    public void setBookLongintro(String bookLongintro) {
        this.bookLongintro = bookLongintro;
    }

    public String getBookAllowMonthly() {
        return bookAllowMonthly;
    }

    public void setBookAllowMonthly(String bookAllowMonthly) {
        this.bookAllowMonthly = bookAllowMonthly;
    }

    public int getBookWordcount() {
        return bookWordcount;
    }

    public void setBookWordcount(int bookWordcount) {
        this.bookWordcount = bookWordcount;
    }

    public String getBookRetentionRatio() {
        return bookRetentionRatio;
    }

    public void setBookRetentionRatio(String bookRetentionRatio) {
        this.bookRetentionRatio = bookRetentionRatio;
    }
}
