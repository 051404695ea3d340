package com.pelverix.model;

/**
 * Divider rows of the reader settings list.
 */
public class ReadSettingItem {
    /** A thin divider between rows. */
    public static SettingLineItemS getLineSItem() {
        return new SettingLineItemS();
    }

    /** A thick divider between sections. */
    public static SettingLineItemB getLineBItem() {
        return new SettingLineItemB();
    }
}
