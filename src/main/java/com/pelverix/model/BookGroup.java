package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

/**
 * A shelf group (folder). groupId 0 is the shelf root; tagId is the book bag it was opened from.
 */
public class BookGroup implements Serializable, AdapterEntity {
    private int groupId;
    private String groupName;
    private String tagId;

    public BookGroup() {
    }

    public BookGroup(String groupName) {
        this.groupName = groupName;
    }

    public BookGroup(int groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    /** A copy of this group, so the copy can be changed while this one stays as it is. */
    public BookGroup cloneSlef() {
        BookGroup g = new BookGroup(groupId, groupName);
        g.tagId = tagId;
        return g;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }
}
