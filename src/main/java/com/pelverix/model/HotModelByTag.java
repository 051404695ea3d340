/*
 * Holds a tag's id, title and icon URL as read-only fields with no setters; any value left unset
 * stays null.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A tag entry of a featured row.
 */
public class HotModelByTag implements Serializable {
    private String id;
    private String title;
    private String iconUrl;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
