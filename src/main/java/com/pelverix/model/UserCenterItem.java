package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

/**
 * A row of the user center: its kind, icon, title, id and an extra (a TaskItemExtraInfo for rows with a red point).
 */
public class UserCenterItem implements Serializable, AdapterEntity {
    private Item_Type itemType;
    private int icon;
    private String title;
    private int itemId;
    private transient Object extra;

    /** Row kinds: spacers (empty_line, empty_line_max), a plain row, the VIP row, a row with a red point, a free text row. */
    public enum Item_Type {
        empty_line, empty_line_max, normal, vip, task_center, empty_item
    }

    public UserCenterItem(Item_Type itemType) {
        this.itemType = itemType;
    }

    public UserCenterItem(Item_Type itemType, int icon, String title, int itemId) {
        this.itemType = itemType;
        this.icon = icon;
        this.title = title;
        this.itemId = itemId;
    }

    public Item_Type getItemType() {
        return itemType;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public int getItemId() {
        return itemId;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }
}
