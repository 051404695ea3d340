package com.pelverix.holder;

import java.io.Serializable;

/**
 * One row of a list: its data (entity), its state (selected, checked, download state... or null) and the
 * view holder of the row it is shown in (set by the adapter while bound).
 */
public class ItemHolder implements Serializable {

    private static final long serialVersionUID = 1L;

    private Object entity;
    private Object state;
    private transient Object holder;

    public ItemHolder(Object entity) {
        this(entity, null);
    }

    public ItemHolder(Object entity, Object state) {
        this.entity = entity;
        this.state = state;
    }

    public Object getEntity() {
        return entity;
    }

    public void setEntity(Object entity) {
        this.entity = entity;
    }

    public Object getData() {
        return entity;
    }

    public Object getState() {
        return state;
    }

    public void setState(Object state) {
        this.state = state;
    }

    /**
     * The view holder of the row showing this item, or null while it is not shown.
     */
    public Object getHolder() {
        return holder;
    }

    public void setHolder(Object holder) {
        this.holder = holder;
    }
}
