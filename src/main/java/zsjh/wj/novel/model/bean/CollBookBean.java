/*
 * Holds one shelf book and carries it between Android components as a Parcelable. writeToParcel
 * and the Parcel constructor must handle the same fields in the same order, because parcel data
 * carries no field names. A new field therefore has to be added at the same position in both.
 * Booleans travel as single bytes, and the chapter list follows a presence byte, so a null list
 * comes back null rather than empty.
 */
package zsjh.wj.novel.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A book on the shelf (or being read): its details, reading state and chapter list.
 */
public class CollBookBean implements Parcelable {
    private String _id;
    private String title;
    private String author;
    private String shortIntro;
    private String cover;
    private boolean hasCp;
    private int latelyFollower;
    private String retentionRatio;
    private String updated;
    private String lastRead;
    private int chaptersCount;
    private String lastChapter;
    /**
     * isUpdate, isLocal and isTop are not set by BookDetailBean.getCollBookBean, so they start
     * false there.
     */
    private boolean isUpdate;
    private boolean isLocal;
    private boolean isTop;
    /**
     * Null means no chapter list is attached, and the parcel round trip keeps null distinct from
     * empty.
     */
    private List<BookChapterBean> bookChapters;

    /**
     * Used to create empty beans that setters then fill, as getCollBookBean does.
     */
    public CollBookBean() {
    }

    protected CollBookBean(Parcel in) {
        _id = in.readString();
        title = in.readString();
        author = in.readString();
        shortIntro = in.readString();
        cover = in.readString();
        // A byte of 0 reads as false and any other value as true; writeToParcel only ever writes 0
        // or 1.
        hasCp = in.readByte() != 0;
        latelyFollower = in.readInt();
        retentionRatio = in.readString();
        updated = in.readString();
        lastRead = in.readString();
        chaptersCount = in.readInt();
        lastChapter = in.readString();
        isUpdate = in.readByte() != 0;
        isLocal = in.readByte() != 0;
        isTop = in.readByte() != 0;
        // The presence byte written by writeToParcel decides whether a list follows; if it is 0,
        // bookChapters stays null. For example, a bean with 3 chapters writes a 1 and then the
        // list, and readList fills a new ArrayList with those 3 entries.
        if (in.readByte() != 0) {
            bookChapters = new ArrayList<>();
            // The BookChapterBean class loader lets the serialized entries resolve their class
            // when the list is read back.
            in.readList(bookChapters, BookChapterBean.class.getClassLoader());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(shortIntro);
        dest.writeString(cover);
        // Each boolean is written as byte 1 or 0 and read back by the readByte() != 0 check at the
        // same position.
        dest.writeByte((byte) (hasCp ? 1 : 0));
        dest.writeInt(latelyFollower);
        dest.writeString(retentionRatio);
        dest.writeString(updated);
        dest.writeString(lastRead);
        dest.writeInt(chaptersCount);
        dest.writeString(lastChapter);
        dest.writeByte((byte) (isUpdate ? 1 : 0));
        dest.writeByte((byte) (isLocal ? 1 : 0));
        dest.writeByte((byte) (isTop ? 1 : 0));
        // The presence byte comes first so the reader knows whether a list follows; without it, a
        // null list could not be told apart from an empty one.
        dest.writeByte((byte) (bookChapters != null ? 1 : 0));
        if (bookChapters != null) {
            // The entries are BookChapterBean, which is Serializable, so writeList stores each one
            // through Java serialization.
            dest.writeList(bookChapters);
        }
    }

    @Override
    public int describeContents() {
        // 0 because nothing special such as a file descriptor is written.
        return 0;
    }

    /**
     * The platform calls createFromParcel with data produced by writeToParcel, and this forwards
     * that data to the Parcel constructor.
     */
    public static final Creator<CollBookBean> CREATOR = new Creator<CollBookBean>() {
        @Override
        public CollBookBean createFromParcel(Parcel in) {
            return new CollBookBean(in);
        }

        @Override
        public CollBookBean[] newArray(int size) {
            return new CollBookBean[size];
        }
    };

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

    public String getShortIntro() {
        return shortIntro;
    }

    public void setShortIntro(String shortIntro) {
        this.shortIntro = shortIntro;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public boolean isHasCp() {
        return hasCp;
    }

    public void setHasCp(boolean hasCp) {
        this.hasCp = hasCp;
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

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getLastRead() {
        return lastRead;
    }

    public void setLastRead(String lastRead) {
        this.lastRead = lastRead;
    }

    public int getChaptersCount() {
        return chaptersCount;
    }

    public void setChaptersCount(int chaptersCount) {
        this.chaptersCount = chaptersCount;
    }

    public String getLastChapter() {
        return lastChapter;
    }

    public void setLastChapter(String lastChapter) {
        this.lastChapter = lastChapter;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean update) {
        isUpdate = update;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    /**
     * Named getIsTop and setIsTop, unlike the isX and setX form used by the other flags.
     */
    public boolean getIsTop() {
        return isTop;
    }

    public void setIsTop(boolean top) {
        isTop = top;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this bean and whatever is
     * parcelled next.
     */
    public List<BookChapterBean> getBookChapters() {
        return bookChapters;
    }

    public void setBookChapters(List<BookChapterBean> bookChapters) {
        this.bookChapters = bookChapters;
    }
}
