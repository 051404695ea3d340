package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

/**
 * A row of the import screen: an icon, a title and a description.
 */
public class DataLineImportItem implements Serializable, AdapterEntity {
    private int drawable;
    private String title;
    private String desc;

    public DataLineImportItem(int drawable, String title, String desc) {
        this.drawable = drawable;
        this.title = title;
        this.desc = desc;
    }

    public int getDrawable() {
        return drawable;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
