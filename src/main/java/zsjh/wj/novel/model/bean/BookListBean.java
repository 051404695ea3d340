/*
 * Plain holder for one book-list row: id, title, author name, description, cover and two counts,
 * with no logic beyond getters and setters.
 */
package zsjh.wj.novel.model.bean;

/**
 * A book list (collection of books) row.
 */
public class BookListBean {
    private String _id;
    private String title;
    /**
     * A plain name string here, whereas BookListDetailBean holds its author as an AuthorBean with
     * an id and an avatar.
     */
    private String author;
    private String desc;
    private String cover;
    /**
     * bookCount and collectorCount are ints that read 0 when never set, which a row cannot tell
     * apart from a real zero.
     */
    private int bookCount;
    private int collectorCount;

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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getBookCount() {
        return bookCount;
    }

    public void setBookCount(int bookCount) {
        this.bookCount = bookCount;
    }

    public int getCollectorCount() {
        return collectorCount;
    }

    public void setCollectorCount(int collectorCount) {
        this.collectorCount = collectorCount;
    }
}
