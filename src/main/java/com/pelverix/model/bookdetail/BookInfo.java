package com.pelverix.model.bookdetail;

import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import java.io.Serializable;
import java.util.List;

/**
 * The detail page of a book: the book, its prices (chapterPrice per chapter or per 1000 words, originalPrice of the whole book, in yuan), subscript (0 none, 1 free, 2 VIP, 3 whole book, 4 discount), whether the user collected it, related and recommended books, tags, book lists and comments.
 */
public class BookInfo implements Serializable {
    private Book book;
    private int chapterPrice;
    private int originalPrice;
    private int subscript;
    private int tagDataSource;
    private String copyRightInfo;
    private boolean favourite;
    private List<BookItem> relateds;
    private List<BookItem> recommends;
    private List<MpnSmallTag> tags;
    private List<BookRelatedSeries> relatedSeries;
    private List<Comment2Book> comments;
    private int chapterCount;
    private OnLineChapterInfo lastChapter;

    public Book getBook() {
        return book;
    }

    public int getChapterPrice() {
        return chapterPrice;
    }

    public int getOriginalPrice() {
        return originalPrice;
    }

    public int getSubscript() {
        return subscript;
    }

    public int getTagDataSource() {
        return tagDataSource;
    }

    public String getCopyRightInfo() {
        return copyRightInfo;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public List<BookItem> getRelateds() {
        return relateds;
    }

    public List<BookItem> getRecommends() {
        return recommends;
    }

    public List<MpnSmallTag> getTags() {
        return tags;
    }

    public List<BookRelatedSeries> getRelatedSeries() {
        return relatedSeries;
    }

    public List<Comment2Book> getComments() {
        return comments;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public OnLineChapterInfo getLastChapter() {
        return lastChapter;
    }
}
