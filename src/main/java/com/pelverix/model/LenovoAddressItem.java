package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

/**
 * A suggestion row that searches the keyword in one place ("本地书架" the local shelf, "在线书库" the online library).
 */
public class LenovoAddressItem implements Serializable, AdapterEntity {
    private String name;

    public LenovoAddressItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
