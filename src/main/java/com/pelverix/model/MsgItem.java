/*
 * Holds one message-center entry, read-only, for an adapter list. Its land, a MsgLandModel, tells
 * where tapping the message leads, and stays null if it was never set.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

/**
 * A message of the message center.
 */
public class MsgItem implements Serializable, AdapterEntity {
    private String id;
    private String title;
    private String content;
    /**
     * Kept as a string; no parsing is done here.
     */
    private String date;
    private MsgLandModel land;

    public String getId() {
        return id;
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

    public MsgLandModel getLand() {
        return land;
    }
}
