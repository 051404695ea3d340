package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.Serializable;

/**
 * A reading preference: 1 men, 2 women, 22 published books, 3 free books.
 */
public class BookHobby implements Serializable, AdapterEntity {
    private int ID;
    private String name;

    public BookHobby(int id) {
        this(id, null);
    }

    public BookHobby(int id, String name) {
        this.ID = id;
        this.name = name;
    }

    /** The name given, else the usual name of the id. */
    public String getName() {
        if (name != null) {
            return name;
        }
        switch (ID) {
            case 1:
                return "男频";
            case 2:
                return "女频";
            case 22:
                return "出版";
            case 3:
                return "免费";
            default:
                return "男女通吃";
        }
    }

    public int getID() {
        return ID;
    }
}
