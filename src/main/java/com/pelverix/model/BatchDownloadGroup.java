package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.pelverix.holder.ChapterItemState;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of up to 20 chapters of the batch download list: the titles and indexes of its first and last chapter, whether all are downloaded, and its chapters with their states and listeners.
 */
public class BatchDownloadGroup implements Serializable, AdapterEntity {
    private String startTitle;
    private String endTitle;
    private int startIndex;
    private int endIndex;
    private boolean allDownloaded;
    private List<OnLineChapterInfo> children = new ArrayList<OnLineChapterInfo>();
    private transient List<ChapterItemState> childStates = new ArrayList<ChapterItemState>();
    private transient List<Object> childListeners = new ArrayList<Object>();

    /**
     * Adds a chapter with its state and state listener. The chapter's list position
     * (tmpChapterIndex) becomes the group's start index plus its place in the group.
     */
    public void addItemChild(OnLineChapterInfo child, ChapterItemState state, Object listener) {
        child.setTmpChapterIndex(startIndex + children.size());
        children.add(child);
        childStates.add(state);
        childListeners.add(listener);
    }

    public int getChildCount() {
        return children.size();
    }

    public OnLineChapterInfo getChild(int index) {
        return children.get(index);
    }

    public ChapterItemState getChildState(int index) {
        return childStates.get(index);
    }

    public Object getChildListener(int index) {
        return childListeners.get(index);
    }

    public String getStartTitle() {
        return startTitle;
    }

    public void setStartTitle(String startTitle) {
        this.startTitle = startTitle;
    }

    public String getEndTitle() {
        return endTitle;
    }

    public void setEndTitle(String endTitle) {
        this.endTitle = endTitle;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public boolean isAllDownloaded() {
        return allDownloaded;
    }

    public void setAllDownloaded(boolean allDownloaded) {
        this.allDownloaded = allDownloaded;
    }

    public List<OnLineChapterInfo> getChildren() {
        return children;
    }
}
