/*
 * The tag's id and name can be set, but icon has no setter and is only filled by deserialization.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

/**
 * A book tag (a list of books shares it).
 */
public class BookTag implements Serializable, AdapterEntity {
    private String tagID;
    private String tagName;
    private String icon;

    public String getTagID() {
        return tagID;
    }

    public void setTagID(String tagID) {
        this.tagID = tagID;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getIcon() {
        return icon;
    }
}
