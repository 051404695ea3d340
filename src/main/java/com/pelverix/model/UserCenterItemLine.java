package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

/**
 * A choice row of a settings list: the value it stands for (itemId), its text, the setting it belongs to (type), whether it is selected, and an extra string (a directory path).
 */
public class UserCenterItemLine implements Serializable, AdapterEntity {
    private int itemId;
    private String text;
    private int type;
    private boolean selected;
    private boolean showArraw = true;
    private String extra1;

    public UserCenterItemLine(int itemId, String text, int type, boolean selected) {
        this.itemId = itemId;
        this.text = text;
        this.type = type;
        this.selected = selected;
    }

    public UserCenterItemLine(String text, int index) {
        this.text = text;
        this.itemId = index;
    }

    public int getItemId() {
        return itemId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isShowArraw() {
        return showArraw;
    }

    public void setShowArraw(boolean showArraw) {
        this.showArraw = showArraw;
    }

    public String getExtra1() {
        return extra1;
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }
}
