/*
 * A plain mutable holder. id defaults to 0 and name to null until they are set.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * A category whose books a book-list tab shows.
 */
public class Category implements Serializable {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
