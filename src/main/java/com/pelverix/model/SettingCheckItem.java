package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

/**
 * A check row of the reader settings: its text, the value it stands for, and whether it is checked.
 */
public class SettingCheckItem implements Serializable, AdapterEntity {
    private String text;
    private int itemId;
    private boolean check;

    public SettingCheckItem(String text, int itemId, boolean check) {
        this.text = text;
        this.itemId = itemId;
        this.check = check;
    }

    public String getText() {
        return text;
    }

    public int getItemId() {
        return itemId;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
