/*
 * Most fields can only be read. chapterId and the praise and reply counts have setters, so a
 * thread's counts can change without reloading it. getPariseNum and setPariseNum work on
 * praiseCount, and getReplyNum and setReplyNum work on replyCount. showDivider starts true for
 * each new object.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

/**
 * A discussion thread of a chapter.
 */
public class ChapterDiscussModel implements Serializable, AdapterEntity {
    /**
     * The thread id is a long, while chapterId is a String.
     */
    private long id;
    private String chapterId;
    private String content;
    private String nick;
    private String icon;
    private String userId;
    private String date;
    private int praiseCount;
    private int replyCount;
    /**
     * Starts true; setShowDivider(false) hides the divider for a single row.
     */
    private boolean showDivider = true;

    public long getId() {
        return id;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getContent() {
        return content;
    }

    public String getNick() {
        return nick;
    }

    public String getIcon() {
        return icon;
    }

    public String getUserId() {
        return userId;
    }

    public String getDate() {
        return date;
    }

    /**
     * The accessor name differs from the field: this returns praiseCount.
     */
    public int getPariseNum() {
        return praiseCount;
    }

    public void setPariseNum(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public int getReplyNum() {
        return replyCount;
    }

    public void setReplyNum(int replyCount) {
        this.replyCount = replyCount;
    }

    public boolean isShowDivider() {
        return showDivider;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }
}
