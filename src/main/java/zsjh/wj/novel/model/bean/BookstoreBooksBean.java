/*
 * Plain holder for one book placed on a bookstore node. It combines the node's id and title with
 * the book's own fields. It has no logic, and order is only stored, so any sorting by it is up to
 * the caller.
 */
package zsjh.wj.novel.model.bean;

/**
 * A book on a bookstore shelf node.
 */
public class BookstoreBooksBean {
    /**
     * bookTypeId and bookTypeTitle repeat the node data on every book, so the books of one node
     * can be grouped by that pair.
     */
    private String bookTypeId;
    private String bookTypeTitle;
    /**
     * Reads 0 when never set.
     */
    private int order;
    /**
     * bookid and booktitle are lower-case, unlike the bookId and title of the other beans, and
     * their accessors follow the same spelling.
     */
    private String bookid;
    private String booktitle;
    private String author;
    private String cover;
    private String shortIntro;
    private String majorCate;
    private String minorCate;
    /**
     * A String here, whereas BookDetailBean keeps wordCount as an int.
     */
    private String wordCount;
    private String alias;

    public String getBookTypeId() {
        return bookTypeId;
    }

    public void setBookTypeId(String bookTypeId) {
        this.bookTypeId = bookTypeId;
    }

    public String getBookTypeTitle() {
        return bookTypeTitle;
    }

    public void setBookTypeTitle(String bookTypeTitle) {
        this.bookTypeTitle = bookTypeTitle;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getBookid() {
        return bookid;
    }

    public void setBookid(String bookid) {
        this.bookid = bookid;
    }

    public String getBooktitle() {
        return booktitle;
    }

    public void setBooktitle(String booktitle) {
        this.booktitle = booktitle;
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

    public String getShortIntro() {
        return shortIntro;
    }

    public void setShortIntro(String shortIntro) {
        this.shortIntro = shortIntro;
    }

    public String getMajorCate() {
        return majorCate;
    }

    public void setMajorCate(String majorCate) {
        this.majorCate = majorCate;
    }

    public String getMinorCate() {
        return minorCate;
    }

    public void setMinorCate(String minorCate) {
        this.minorCate = minorCate;
    }

    public String getWordCount() {
        return wordCount;
    }

    public void setWordCount(String wordCount) {
        this.wordCount = wordCount;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
