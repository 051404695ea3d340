/*
 * Has the same shape as JXBanner: an image, a title and a MsgLandModel target, each read through a
 * getter with no setter.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * The shelf banner.
 */
public class JXImageItem implements Serializable {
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
