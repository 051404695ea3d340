/*
 * Serializable description of one tab: its title, drawable resource ids for the normal and
 * selected states, the class of its page, and an optional text color list. TabUtil creates these
 * and looks them up by index.
 */
package com.soltebex.model;

import android.content.res.ColorStateList;

import java.io.Serializable;

public class TabInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    private int imgNormal;

    private int imgSelect;

    /**
     * Class of the page the tab shows; the constructor leaves it null until setFgCls is called.
     */
    private Class<?> fgCls;

    /**
     * Stays null unless a caller sets a color list, and TabUtil never sets one.
     */
    private ColorStateList textColorStateList = null;

    public TabInfo(String title, int imgNormal, int imgSelect) {
        super();
        this.title = title;
        this.imgNormal = imgNormal;
        this.imgSelect = imgSelect;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getImgNormal() {
        return imgNormal;
    }

    public void setImgNormal(int imgNormal) {
        this.imgNormal = imgNormal;
    }

    public int getImgSelect() {
        return imgSelect;
    }

    public void setImgSelect(int imgSelect) {
        this.imgSelect = imgSelect;
    }

    public Class<?> getFgCls() {
        return fgCls;
    }

    public void setFgCls(Class<?> fgCls) {
        this.fgCls = fgCls;
    }

    public ColorStateList getTextColorStateList() {
        return textColorStateList;
    }

    public void setTextColorStateList(ColorStateList textColorStateList) {
        this.textColorStateList = textColorStateList;
    }


}
