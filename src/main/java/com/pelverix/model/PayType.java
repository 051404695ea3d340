/*
 * Holds one payment platform for the recharge screen: its type and display name are fixed at
 * construction, and its recharge levels are attached later through setLevels.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.pelverix.model.recharge.RecItem;
import com.pelverix.pay.PAY_TYPE;
import java.io.Serializable;
import java.util.List;

/**
 * A payment platform of the recharge screen and the recharge levels offered on it.
 */
public class PayType implements Serializable, AdapterEntity {
    private PAY_TYPE type;
    private String name;
    private List<RecItem> levels;

    public PayType(PAY_TYPE type, String name) {
        this.type = type;
        this.name = name;
    }

    public PAY_TYPE getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public List<RecItem> getLevels() {
        return levels;
    }

    /**
     * levels stays null until this is called, and the list is stored as given, not copied, so
     * later changes to it show through getLevels.
     */
    public void setLevels(List<RecItem> levels) {
        this.levels = levels;
    }
}
