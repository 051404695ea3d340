/*
 * Pairs a book list's head, a BookSeriesSummary, with its books as BookItem entries. Neither part
 * has a setter, so both stay null unless filled by other means, and callers must check them before
 * use.
 */
package com.pelverix.model;

import com.pelverix.model.bookdetail.BookItem;
import java.io.Serializable;
import java.util.List;

/**
 * A book list (series): its summary and its books.
 */
public class SpecialSeries implements Serializable {
    private BookSeriesSummary summary;
    private List<BookItem> items;

    /** The head of a book list: cover, creation date, name, text, creator and collect count. */
    public static class BookSeriesSummary implements Serializable {
        private String id;
        private String img;
        /**
         * The creation date is kept as text and never parsed here, so its format is whatever was
         * stored.
         */
        private String createDate;
        private String name;
        private String desc;
        private String nickName;
        private String icon;
        private int num;
        private String userID;
        /**
         * collected and num are independent fields; nothing in this class keeps the count in step
         * with the flag.
         */
        private boolean collected;

        public String getId() {
            return id;
        }

        public String getImg() {
            return img;
        }

        public String getCreateDate() {
            return createDate;
        }

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public String getNickName() {
            return nickName;
        }

        public String getIcon() {
            return icon;
        }

        public int getNum() {
            return num;
        }

        public String getUserID() {
            return userID;
        }

        public boolean isCollected() {
            return collected;
        }
    }

    public BookSeriesSummary getSummary() {
        return summary;
    }

    /**
     * Returns the stored list itself, so changes made by a caller show in this object.
     */
    public List<BookItem> getItems() {
        return items;
    }
}
