package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

/**
 * A reward gift a reader can give a book, priced in gold.
 */
public class GiftItem implements Serializable, AdapterEntity {
    private String id;
    private String name;
    private int coinNum;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCoinNum() {
        return coinNum;
    }
}
