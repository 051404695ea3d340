package com.pelverix.model;

import java.io.Serializable;

/**
 * The prize of a week of sign-ins.
 */
public class PunchPrize implements Serializable {
    private String prizeName;

    public String getPrizeName() {
        return prizeName;
    }
}
