/*
 * Holds one notice's title, url and land target, all read-only; NoticeTmpModel keeps a list of
 * these and the one on screen.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A notice of the rolling notice row.
 */
public class JXBuglet implements Serializable {
    private String title;
    private String url;
    private MsgLandModel land;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public MsgLandModel getLand() {
        return land;
    }
}
