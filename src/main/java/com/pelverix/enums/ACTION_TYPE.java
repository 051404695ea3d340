package com.pelverix.enums;

/**
 * User actions reported to the server (ActionReporter.report sends name()).
 */
public enum ACTION_TYPE {
    Cart, Rec_click, Search_click, View
}
