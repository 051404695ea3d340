/*
 * id and content can only be read. The reply and praise counts are the only mutable fields, so
 * they can be changed on the held object without reloading it.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

/**
 * A comment row with its reply and praise counts.
 */
public class BookComment implements Serializable, AdapterEntity {
    private String id;
    private String content;
    private int replyCount;
    private int praiseCount;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }
}
