package com.pelverix.holder;

import android.view.View;

import com.pelverix.model.HotModel;

/**
 * Base of the featured-list rows (HotHolder0, 10, 11, 12, 14, 15): the list adapter creates a holder for a row type,
 * calls bindViews once on the inflated row, then setModel and bindData(data) for each bind, followed by
 * bindData() and loadImages(); onRecycle when the row goes off screen.
 */
public abstract class HotHolderBase<T> {

    protected HotModel model;
    private T data;
    private int layoutType;

    public HotHolderBase() {
    }

    public void setModel(HotModel model) {
        this.model = model;
    }

    public HotModel getModel() {
        return model;
    }

    /**
     * Stores the row's data; bindData() then shows it.
     */
    public void bindData(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public abstract void bindViews(View convertView);

    public abstract void bindData();

    public abstract void loadImages();

    public void onRecycle() {
    }

    public int getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }
}
