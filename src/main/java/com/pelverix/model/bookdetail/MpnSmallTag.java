package com.pelverix.model.bookdetail;

import java.io.Serializable;

/**
 * A tag of a book on its detail page.
 */
public class MpnSmallTag implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
