package com.pelverix.core;

import com.pelverix.model.OnLineChapterInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One chapter of the book being read: an online chapter (its {@link OnLineChapterInfo}) or a
 * chapter of a local text file (its title and its character range in the decoded file).
 */
public class ChapterInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int chapterIndex;
    private String title;
    private OnLineChapterInfo onLineChapterInfo;
    /** Local files: the chapter's characters [start, end) in the decoded text. */
    private int start;
    private int end;

    public ChapterInfo() {
    }

    public ChapterInfo(OnLineChapterInfo info) {
        this.onLineChapterInfo = info;
        this.chapterIndex = info == null ? 0 : info.getChapterIndex();
        this.title = info == null ? null : info.getName();
    }

    public ChapterInfo(int chapterIndex, String title, int start, int end) {
        this.chapterIndex = chapterIndex;
        this.title = title;
        this.start = start;
        this.end = end;
    }

    /** The chapters of an online chapter list, numbered by their place in the list. */
    public static ArrayList<ChapterInfo> fromOnline(List<OnLineChapterInfo> list) {
        ArrayList<ChapterInfo> result = new ArrayList<ChapterInfo>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                ChapterInfo ci = new ChapterInfo(list.get(i));
                ci.setChapterIndex(i);
                result.add(ci);
            }
        }
        return result;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public String getTitle() {
        if (title == null && onLineChapterInfo != null) {
            return onLineChapterInfo.getName();
        }
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The chapter id: the online id, else the index. */
    public String getId() {
        return onLineChapterInfo != null ? onLineChapterInfo.getId() : String.valueOf(chapterIndex);
    }

    public OnLineChapterInfo getOnLineChapterInfo() {
        return onLineChapterInfo;
    }

    public OnLineChapterInfo getOnlineInfo() {
        return onLineChapterInfo;
    }

    public OnLineChapterInfo getChapter() {
        return onLineChapterInfo;
    }

    public void setOnLineChapterInfo(OnLineChapterInfo onLineChapterInfo) {
        this.onLineChapterInfo = onLineChapterInfo;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public boolean isOnline() {
        return onLineChapterInfo != null;
    }
}
