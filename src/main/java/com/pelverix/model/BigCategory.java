package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;
import java.util.List;

/**
 * A top-level category of the library (women, men, published...) with its small categories.
 */
public class BigCategory implements Serializable, AdapterEntity {
    private String id;
    private String typename;
    private int hobbyId;
    private String icon;
    private int count;
    private List<SmallCategory> categories;

    /** The hobby id this category belongs to: the server's hobbyId, else derived from the type name. */
    public int getHobbyIdByTypename() {
        if (hobbyId != 0) {
            return hobbyId;
        }
        if (typename == null) {
            return 0;
        }
        if (typename.contains("女")) {
            return 2;
        }
        if (typename.contains("男")) {
            return 1;
        }
        if (typename.contains("出版")) {
            return 22;
        }
        return 0;
    }

    public String getId() {
        return id;
    }

    public String getTypename() {
        return typename;
    }

    public String getIcon() {
        return icon;
    }

    public int getCount() {
        return count;
    }

    public List<SmallCategory> getCategories() {
        return categories;
    }
}
