package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

/**
 * One choice of the batch purchase panel: a label and the number of chapters it buys (0 = custom count).
 */
public class BatchBuyItem implements Serializable, AdapterEntity {
    private String label;
    private int count;

    public BatchBuyItem(String label, int count) {
        this.label = label;
        this.count = count;
    }

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }
}
