/*
 * Models a search reply as a count plus a list of nested BooksBean entries, each with id, title,
 * author, cover, follower count and retention ratio. Both levels are plain holders, and total is
 * stored apart from books, so nothing here keeps it equal to the list size.
 */
package zsjh.wj.novel.model.bean.packages;

import java.util.List;

/**
 * A search reply: the total and the books found.
 */
public class SearchBookPackage {
    private int total;
    /**
     * No default list: getBooks returns null until setBooks is called, so callers that iterate it
     * must check for null.
     */
    private List<BooksBean> books;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<BooksBean> getBooks() {
        return books;
    }

    public void setBooks(List<BooksBean> books) {
        this.books = books;
    }

    /** One book found. */
    public static class BooksBean {
        /**
         * Same underscore naming as the other book beans, with get_id and set_id.
         */
        private String _id;
        private String title;
        private String author;
        private String cover;
        /**
         * An int, unlike retentionRatio, which is kept as text.
         */
        private int latelyFollower;
        private String retentionRatio;

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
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

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public int getLatelyFollower() {
            return latelyFollower;
        }

        public void setLatelyFollower(int latelyFollower) {
            this.latelyFollower = latelyFollower;
        }

        public String getRetentionRatio() {
            return retentionRatio;
        }

        public void setRetentionRatio(String retentionRatio) {
            this.retentionRatio = retentionRatio;
        }
    }
}
