package com.pelverix.model.temp;

import java.io.Serializable;

/**
 * The source flag of a page or book: the code of where the user came from, and when.
 */
public class SF implements Serializable {
    private String code;
    private String time;

    public SF(String code, String time) {
        this.code = code;
        this.time = time;
    }

    /** A flag with this code, stamped now (ms). */
    public static SF create(String code) {
        return new SF(code, String.valueOf(System.currentTimeMillis()));
    }

    public String getCode() {
        return code;
    }

    public String getTime() {
        return time;
    }
}
