/*
 * Category entry usable as an adapter row; id, name and cartoon can be set, but count has only a
 * getter and stays 0 unless filled by other means.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

/**
 * A category of books (with its book count); cartoon when its books are comics.
 */
public class SmallCategory implements Serializable, AdapterEntity {
    private String id;
    private String name;
    private int count;
    private boolean cartoon;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public boolean isCartoon() {
        return cartoon;
    }

    /**
     * cartoon starts false, so a category counts as non-comic until this is called.
     */
    public void setCartoon(boolean cartoon) {
        this.cartoon = cartoon;
    }
}
