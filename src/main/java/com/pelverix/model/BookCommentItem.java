/*
 * The writer is stored as three flat fields rather than a UserItem. getUser builds a new UserItem
 * from them on each call, and setUser copies a UserItem's values back into them. getRanking and
 * setRanking read and write rating, which is a separate field from rank. date and dateMills are
 * kept apart, and dateMills has no setter.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.pelverix.model.bookdetail.BookItem;
import java.io.Serializable;

/**
 * A book comment (review). rank is its order number, rating the stars given (0..10), up its praise count.
 */
public class BookCommentItem implements Serializable, AdapterEntity {
    private String commentId;
    private String bookId;
    private BookItem book;
    private String title;
    private String content;
    private int rating;
    private int rank;
    private int up;
    private int reply;
    private String date;
    private long dateMills;
    private String userId;
    private String userName;
    private String userIcon;

    /** The writer: the user object when set, else built from the user fields of the reply. */
    public UserItem getUser() {
        // A new object is built on every call, so edits to it do not change this comment; pass it
        // to setUser to store them.
        UserItem u = new UserItem();
        u.setId(userId);
        u.setNick(userName);
        u.setIcon(userIcon);
        return u;
    }

    public void setUser(UserItem user) {
        // A null user clears all three writer fields.
        this.userId = user == null ? null : user.getId();
        this.userName = user == null ? null : user.getNick();
        this.userIcon = user == null ? null : user.getIcon();
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getBookId() {
        return bookId;
    }

    public BookItem getBook() {
        return book;
    }

    public void setBook(BookItem book) {
        this.book = book;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Reads rating, not rank; getRank is the getter for rank.
     */
    public int getRanking() {
        return rating;
    }

    public void setRanking(int rating) {
        this.rating = rating;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getUp() {
        return up;
    }

    public int getReply() {
        return reply;
    }

    public void setReply(int reply) {
        this.reply = reply;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getDateMills() {
        return dateMills;
    }
}
