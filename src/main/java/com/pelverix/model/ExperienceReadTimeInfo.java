/*
 * Holds one point of the reading-time chart: a float time and its date string, both read-only.
 */
package com.pelverix.model;

import java.io.Serializable;

/**
 * Reading time of one day.
 */
public class ExperienceReadTimeInfo implements Serializable {
    private float readTime;
    private String date;

    public float getReadTime() {
        return readTime;
    }

    public String getDate() {
        return date;
    }
}
