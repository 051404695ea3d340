/*
 * children and childStates are parallel lists kept in step by addItemChild, so the state at index
 * i belongs to the comment at index i.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A day of the user's comment list (an expandable group): the day, its comments and their states.
 */
public class BookCommentGroup implements Serializable, AdapterEntity {
    private long dateMills;
    private List<BookCommentItem> children = new ArrayList<BookCommentItem>();
    /**
     * Because the field is transient, Java deserialization leaves it null while children is
     * restored.
     */
    private transient List<Object> childStates = new ArrayList<Object>();

    public BookCommentGroup(long dateMills) {
        this.dateMills = dateMills;
    }

    public void addItemChild(BookCommentItem child, Object state) {
        children.add(child);
        childStates.add(state);
    }

    public int getChildCount() {
        return children.size();
    }

    public BookCommentItem getChild(int index) {
        return children.get(index);
    }

    public Object getChildState(int index) {
        // Returns null instead of throwing when the states are gone or shorter than the children.
        // For example, after deserialization any index gives null, and with 2 stored states index
        // 1 gives the second one.
        return childStates == null || index >= childStates.size() ? null : childStates.get(index);
    }

    public long getDateMills() {
        return dateMills;
    }

    public List<BookCommentItem> getChildren() {
        return children;
    }
}
