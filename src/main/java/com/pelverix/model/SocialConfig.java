package com.pelverix.model;

import java.io.Serializable;

/**
 * The optional social tab: whether it is on, its text and the saved icons (normal and selected).
 */
public class SocialConfig implements Serializable {
    private int enable;
    private String itemText;
    private String savePathByNoramlUrl;
    private String savePathBySelectedUrl;

    public int getEnable() {
        return enable;
    }

    public String getItemText() {
        return itemText;
    }

    public String getSavePathByNoramlUrl() {
        return savePathByNoramlUrl;
    }

    public String getSavePathBySelectedUrl() {
        return savePathBySelectedUrl;
    }
}
