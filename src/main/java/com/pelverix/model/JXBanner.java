/*
 * Holds a banner's image, title and MsgLandModel target as read-only fields; the land decides
 * where a tap goes.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * The banner of a featured row.
 */
public class JXBanner implements Serializable {
    private String img;
    private String title;
    private MsgLandModel land;

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public MsgLandModel getLand() {
        return land;
    }
}
