package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

/**
 * A list row that is one string (a section title, a search history word).
 */
public class StringItem implements Serializable, AdapterEntity {
    private String str;

    public StringItem(String str) {
        this.str = str;
    }

    public String getStr() {
        return str;
    }
}
