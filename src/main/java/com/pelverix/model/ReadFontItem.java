package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

/**
 * A reader font: name, file size (bytes), a description, and its url ("[custom]" + path for a font file on the device, "" for the default font).
 */
public class ReadFontItem implements Serializable, AdapterEntity {
    private String nameCN;
    private int size;
    private String desc;
    private String url;
    private boolean showDivider = true;

    public ReadFontItem(String nameCN, int size, String desc, String url) {
        this.nameCN = nameCN;
        this.size = size;
        this.desc = desc;
        this.url = url;
    }

    public String getNameCN() {
        return nameCN;
    }

    public int getSize() {
        return size;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isShowDivider() {
        return showDivider;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }
}
