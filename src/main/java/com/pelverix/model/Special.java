/*
 * Plain bean for one book list entry usable as an adapter row: series id, name and image url, each
 * a String with a getter and setter, and none of them checked.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

/**
 * A book list (series) entry.
 */
public class Special implements Serializable, AdapterEntity {
    private String seriesID;
    private String seriesName;
    private String imageUrl;

    public String getSeriesID() {
        return seriesID;
    }

    public void setSeriesID(String seriesID) {
        this.seriesID = seriesID;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * The url is stored as given; null or empty values come back unchanged from getImageUrl.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
