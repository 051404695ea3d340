/*
 * Holds one grant row for an adapter list, read only through getters. Nothing here sets the
 * fields, so unset strings stay null and num stays 0.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

/**
 * A reader who granted gold to a book list.
 */
public class ExcetionalSeries implements Serializable, AdapterEntity {
    private String userId;
    private String icon;
    private String nick;
    private int num;

    public String getUserId() {
        return userId;
    }

    public String getIcon() {
        return icon;
    }

    public String getNick() {
        return nick;
    }

    public int getNum() {
        return num;
    }
}
