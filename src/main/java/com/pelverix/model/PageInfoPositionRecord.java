/*
 * Stores one note or highlight as a row through ORMLite, and also serves as a row of the notes
 * list. Each @DatabaseField maps its field to the named column, with rid as the id column. The
 * no-argument constructor is used for loading. The other constructor builds list copies from a few
 * fields and leaves the position, cover and sync fields at their defaults. Plain getters and
 * setters read and write each field, with no checks.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * A reading note or highlight (table "_PageInfoPositionRecord"): the book, the selected text and the remark, where it stands in the chapter (indexes of the showable text), its kind (actionType 1 note, 2 highlight) and its sync state (opState 0 new or changed, 1 saved, 2 deleted). canScroll and clickType are list state only.
 */
@DatabaseTable(tableName = "_PageInfoPositionRecord")
public class PageInfoPositionRecord implements Serializable, AdapterEntity {
    /**
     * rid is the primary key (id = true): it must be unique per note, and ORMLite finds, updates
     * and deletes the row by it.
     */
    @DatabaseField(columnName = "rid", id = true)
    private String rid;
    @DatabaseField(columnName = "bookId")
    private String bookId;
    @DatabaseField(columnName = "bookTitle")
    private String bookTitle;
    @DatabaseField(columnName = "bookAuthor")
    private String bookAuthor;
    @DatabaseField(columnName = "bookCoverUrl")
    private String bookCoverUrl;
    @DatabaseField(columnName = "bookFrom")
    private String bookFrom;
    /**
     * Stored as a plain int; nothing here rejects values other than 1 and 2.
     */
    @DatabaseField(columnName = "actionType")
    private int actionType;
    /**
     * 0 is also the int default, so a record from either constructor counts as new or changed
     * until setOpState is called.
     */
    @DatabaseField(columnName = "opState")
    private int opState;
    @DatabaseField(columnName = "originalText")
    private String originalText;
    @DatabaseField(columnName = "remarksText")
    private String remarksText;
    /**
     * The list constructor sets only createTime of the three times, so lastModifyTime and
     * lastSyncTime stay 0 on such copies.
     */
    @DatabaseField(columnName = "createTime")
    private long createTime;
    @DatabaseField(columnName = "lastModifyTime")
    private long lastModifyTime;
    @DatabaseField(columnName = "lastSyncTime")
    private long lastSyncTime;
    /**
     * The location has three levels: the chapter, then a showable item in it, then an index inside
     * that item. Start and end are each such a pair, so start 4/10 and end 5/3 mark a selection
     * that runs from item 4 into item 5.
     */
    @DatabaseField(columnName = "chapterIndex")
    private int chapterIndex;
    @DatabaseField(columnName = "startShowableIndex")
    private int startShowableIndex;
    @DatabaseField(columnName = "startIndexOfShowable")
    private int startIndexOfShowable;
    @DatabaseField(columnName = "endShowableIndex")
    private int endShowableIndex;
    @DatabaseField(columnName = "endIndexOfShowable")
    private int endIndexOfShowable;
    /**
     * The page pair uses the same two-level form, for where the page holding the note starts.
     */
    @DatabaseField(columnName = "pageStartShowableIndex")
    private int pageStartShowableIndex;
    @DatabaseField(columnName = "pageStartIndexOfShowable")
    private int pageStartIndexOfShowable;
    private boolean canScroll;
    private int clickType;

    /**
     * ORMLite needs this no-argument constructor to build the records it loads before it sets
     * their columns.
     */
    public PageInfoPositionRecord() {
    }

    /**
     * A copy of a note for the notes list. canScroll false makes the copy the row's second part,
     * which a click opens (clickType 1); the scrolling first part has clickType 0.
     */
    public PageInfoPositionRecord(String rid, String bookId, String bookTitle, String bookAuthor, boolean canScroll,
            String remarksText, String originalText, int actionType, long createTime, String bookFrom) {
        // Only the given fields are set; the position fields, bookCoverUrl, opState and the modify
        // and sync times keep null or 0.
        this.rid = rid;
        this.bookId = bookId;
        this.bookTitle = bookTitle;
        this.bookAuthor = bookAuthor;
        this.canScroll = canScroll;
        this.clickType = canScroll ? 0 : 1;
        this.remarksText = remarksText;
        this.originalText = originalText;
        this.actionType = actionType;
        this.createTime = createTime;
        this.bookFrom = bookFrom;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        // A new rid makes the next save a different row rather than an update of the old one.
        this.rid = rid;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public String getBookCoverUrl() {
        return bookCoverUrl;
    }

    public void setBookCoverUrl(String bookCoverUrl) {
        this.bookCoverUrl = bookCoverUrl;
    }

    public String getBookFrom() {
        return bookFrom;
    }

    public void setBookFrom(String bookFrom) {
        this.bookFrom = bookFrom;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public int getOpState() {
        return opState;
    }

    public void setOpState(int opState) {
        // No check is made, so callers must keep to the values 0, 1 and 2.
        this.opState = opState;
    }

    public String getOriginalText() {
        return originalText;
    }

    public void setOriginalText(String originalText) {
        this.originalText = originalText;
    }

    public String getRemarksText() {
        return remarksText;
    }

    public void setRemarksText(String remarksText) {
        this.remarksText = remarksText;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getStartShowableIndex() {
        return startShowableIndex;
    }

    public void setStartShowableIndex(int startShowableIndex) {
        this.startShowableIndex = startShowableIndex;
    }

    public int getStartIndexOfShowable() {
        return startIndexOfShowable;
    }

    public void setStartIndexOfShowable(int startIndexOfShowable) {
        this.startIndexOfShowable = startIndexOfShowable;
    }

    public int getEndShowableIndex() {
        return endShowableIndex;
    }

    public void setEndShowableIndex(int endShowableIndex) {
        this.endShowableIndex = endShowableIndex;
    }

    public int getEndIndexOfShowable() {
        return endIndexOfShowable;
    }

    public void setEndIndexOfShowable(int endIndexOfShowable) {
        this.endIndexOfShowable = endIndexOfShowable;
    }

    public int getPageStartShowableIndex() {
        return pageStartShowableIndex;
    }

    public void setPageStartShowableIndex(int pageStartShowableIndex) {
        this.pageStartShowableIndex = pageStartShowableIndex;
    }

    public int getPageStartIndexOfShowable() {
        return pageStartIndexOfShowable;
    }

    public void setPageStartIndexOfShowable(int pageStartIndexOfShowable) {
        this.pageStartIndexOfShowable = pageStartIndexOfShowable;
    }

    public boolean isCanScroll() {
        return canScroll;
    }

    public void setCanScroll(boolean canScroll) {
        // Leaves clickType as it is, so after this call alone the pair may no longer match the
        // constructor's rule.
        this.canScroll = canScroll;
    }

    public int getClickType() {
        return clickType;
    }

    public void setClickType(int clickType) {
        // Leaves canScroll unchanged; like setCanScroll, it changes only one field of the pair.
        this.clickType = clickType;
    }
}
