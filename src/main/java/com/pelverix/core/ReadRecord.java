package com.pelverix.core;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Where a book was left (table "_ReadRecord", one row a book, keyed by the book id).
 * Text books: the chapter, the showable item (pageIndex) and the character in that item (pageOffset).
 * Comics: the chapter, the page (pageIndex = position), the scroll offset in that page (readPosition)
 * and the scroll mode it was saved in (screenMode).
 */
@DatabaseTable(tableName = "_ReadRecord")
public class ReadRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "bookId", id = true)
    private String bookId;

    @DatabaseField(columnName = "userId")
    private String userId;

    @DatabaseField(columnName = "chapterIndex")
    private int chapterIndex;

    @DatabaseField(columnName = "pageIndex")
    private int pageIndex;

    @DatabaseField(columnName = "pageOffset")
    private int pageOffset;

    @DatabaseField(columnName = "readPosition")
    private int readPosition;

    @DatabaseField(columnName = "screenMode")
    private int screenMode;

    @DatabaseField(columnName = "progress")
    private float progress;

    @DatabaseField(columnName = "bookProgress")
    private float bookProgress;

    @DatabaseField(columnName = "chapterProgress")
    private float chapterProgress;

    @DatabaseField(columnName = "lastReadTime")
    private long lastReadTime;

    /** Open the chapter at its start, whatever page and offset say (not stored). */
    private boolean fromStart;

    /** Who made the record (a tag, for logs; not stored). */
    private String from;

    public ReadRecord() {
    }

    public static ReadRecord create(String bookId) {
        ReadRecord r = new ReadRecord();
        r.setBookId(bookId);
        r.setLastReadTime(System.currentTimeMillis());
        return r;
    }

    public static ReadRecord createForBook(String bookId) {
        return create(bookId);
    }

    public ReadRecord copy() {
        ReadRecord r = new ReadRecord();
        r.bookId = bookId;
        r.userId = userId;
        r.chapterIndex = chapterIndex;
        r.pageIndex = pageIndex;
        r.pageOffset = pageOffset;
        r.readPosition = readPosition;
        r.screenMode = screenMode;
        r.progress = progress;
        r.bookProgress = bookProgress;
        r.chapterProgress = chapterProgress;
        r.lastReadTime = lastReadTime;
        r.fromStart = fromStart;
        r.from = from;
        return r;
    }

    /** The position as one string: two records with the same id point at the same place. */
    public String getRecordId() {
        return bookId + "_" + chapterIndex + "_" + pageIndex + "_" + pageOffset + "_" + readPosition;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookID(String bookId) {
        this.bookId = bookId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageOffset() {
        return pageOffset;
    }

    public void setPageOffset(int pageOffset) {
        this.pageOffset = pageOffset;
    }

    /** The character in the showable item: the same value as the page offset. */
    public int getCharOffset() {
        return pageOffset;
    }

    public void setCharOffset(int charOffset) {
        this.pageOffset = charOffset;
    }

    public int getReadPosition() {
        return readPosition;
    }

    public void setReadPosition(int readPosition) {
        this.readPosition = readPosition;
    }

    /** Comics: the page (list position) in the chapter. */
    public int getPosition() {
        return pageIndex;
    }

    public void setPosition(int position) {
        this.pageIndex = position;
    }

    /** Comics: the scroll offset inside the page. */
    public int getOffset() {
        return readPosition;
    }

    public void setOffset(int offset) {
        this.readPosition = offset;
    }

    public int getScreenMode() {
        return screenMode;
    }

    public void setScreenMode(int screenMode) {
        this.screenMode = screenMode;
    }

    /** Comics: the scroll mode the offset was saved in (the screen mode value). */
    public int getOrientation() {
        return screenMode;
    }

    public void setOrientation(int orientation) {
        this.screenMode = orientation;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        this.bookProgress = progress;
    }

    public float getBookProgress() {
        return bookProgress;
    }

    public void setBookProgress(float bookProgress) {
        this.bookProgress = bookProgress;
        this.progress = bookProgress;
    }

    public float getChapterProgress() {
        return chapterProgress;
    }

    public void setChapterProgress(float chapterProgress) {
        this.chapterProgress = chapterProgress;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public boolean isFromStart() {
        return fromStart;
    }

    public void setFromStart(boolean fromStart) {
        this.fromStart = fromStart;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    @Override
    public String toString() {
        return "ReadRecord{" + getRecordId() + ", progress=" + bookProgress + "}";
    }
}
