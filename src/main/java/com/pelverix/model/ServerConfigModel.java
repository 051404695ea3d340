/*
 * Holds one switch, showSearch, which is true on construction, so search stays shown until it is
 * set to false.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * Server switches of the search screen.
 */
public class ServerConfigModel implements Serializable {
    private boolean showSearch = true;

    public boolean isShowSearch() {
        return showSearch;
    }

    public void setShowSearch(boolean showSearch) {
        this.showSearch = showSearch;
    }
}
