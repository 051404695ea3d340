/*
 * Describes one entry of the discover tab. Every field has a getter and a setter, so the code that
 * builds the tab can fill or change an entry after it is created.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.pelverix.model.bookdetail.Land;
import java.io.Serializable;

/**
 * An entry of the discover tab: where it leads, and whether it shows a "new" tip.
 */
public class Found implements Serializable, AdapterEntity {
    private String title;
    private String desc;
    private String icon;
    /**
     * The Land decides where a tap on the entry leads; it stays null until setLand is called.
     */
    private Land land;
    /**
     * Defaults to false, so the tip stays hidden until setShowTip(true) is called.
     */
    private boolean showTip;
    /**
     * isEmpty only returns what setEmpty stored; it does not look at title, desc or icon.
     */
    private boolean empty;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Land getLand() {
        return land;
    }

    public void setLand(Land land) {
        this.land = land;
    }

    public boolean isShowTip() {
        return showTip;
    }

    public void setShowTip(boolean showTip) {
        this.showTip = showTip;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }
}
