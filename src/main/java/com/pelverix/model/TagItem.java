/*
 * Read-only id and name pair; with no setters, both stay null unless filled by other means.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A label of a category.
 */
public class TagItem implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
