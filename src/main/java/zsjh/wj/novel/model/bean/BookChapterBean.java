/*
 * Plain holder for one table-of-contents entry. CollBookBean passes a list of these to
 * Parcel.writeList, which writes each entry through Java serialization because this class is
 * Serializable rather than Parcelable.
 */
package zsjh.wj.novel.model.bean;

/**
 * One chapter of a book's table of contents.
 */
public class BookChapterBean implements java.io.Serializable {
    private String id;
    private String bookId;
    private String link;
    private String title;
    /**
     * False by default; the accessors keep the spelling isUnreadble/setUnreadble.
     */
    private boolean unreadble;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isUnreadble() {
        return unreadble;
    }

    public void setUnreadble(boolean unreadble) {
        this.unreadble = unreadble;
    }
}
