/*
 * Holds one entry of the user's comment list for an adapter. It has no setters and no constructor
 * arguments, so its fields can only be filled by reflection, and any field left unset stays null.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

/**
 * A comment of the user's comment list.
 */
public class Comments implements Serializable, AdapterEntity {
    private String commentId;
    private String bookId;
    private String title;
    private String content;
    private String date;

    public String getCommentId() {
        return commentId;
    }

    public String getBookId() {
        return bookId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }
}
