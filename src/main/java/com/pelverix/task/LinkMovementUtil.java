package com.pelverix.task;

import android.text.method.LinkMovementMethod;

/**
 * The shared movement method that makes the links of a TextView clickable.
 */
public class LinkMovementUtil extends LinkMovementMethod {

    private static LinkMovementUtil instance;

    public static synchronized LinkMovementUtil getInstance() {
        if (instance == null) {
            instance = new LinkMovementUtil();
        }
        return instance;
    }
}
