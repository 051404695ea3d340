package com.pelverix.model;

import java.io.Serializable;

/**
 * A category the user reads.
 */
public class ExperienceCategoryInfo implements Serializable {
    private String newCategoryName;

    public String getNewCategoryName() {
        return newCategoryName;
    }
}
