/*
 * Plain bean for one ranking list; all three fields are strings with getters and setters, and none
 * of the values is checked.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A ranking list of books.
 */
public class Rank implements Serializable {
    private String ID;
    private String isServices;
    private String rankName;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getIsServices() {
        return isServices;
    }

    /**
     * isServices is kept as text, not as a boolean, so whatever is stored, null included, is
     * returned unchanged.
     */
    public void setIsServices(String isServices) {
        this.isServices = isServices;
    }

    public String getRankName() {
        return rankName;
    }

    public void setRankName(String rankName) {
        this.rankName = rankName;
    }
}
