package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

/**
 * A reader theme: id, name, background (a drawable when bgRes > 0, else the colour bgColor) and text colour.
 */
public class FontTheme implements Serializable, AdapterEntity {
    private String id;
    private String name;
    private int bgRes;
    private int bgColor;
    private int textColor;

    public FontTheme(String id, String name, int bgRes, int bgColor, int textColor) {
        this.id = id;
        this.name = name;
        this.bgRes = bgRes;
        this.bgColor = bgColor;
        this.textColor = textColor;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getBgRes() {
        return bgRes;
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getTextColor() {
        return textColor;
    }
}
