/*
 * Holds one friend row for an adapter list. The constructor sets all three fields and there are no
 * setters, so a row cannot change after it is built.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

/**
 * A friend row: avatar, name and signature.
 */
public class FriendInfo implements Serializable, AdapterEntity {
    private String icon;
    private String name;
    private String desc;

    /**
     * Arguments are stored as given, with no null checks.
     */
    public FriendInfo(String icon, String name, String desc) {
        this.icon = icon;
        this.name = name;
        this.desc = desc;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }
}
