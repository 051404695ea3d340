package com.pelverix.model;

import android.content.Context;
import android.widget.Toast;

/**
 * A short message shown for a given time.
 */
public class Tips {
    private transient Context context;
    private int duration;

    private Tips(Context context, int duration) {
        this.context = context.getApplicationContext();
        this.duration = duration;
    }

    /** Tips shown for ms milliseconds (a short toast under 2.5 s, else a long one). */
    public static Tips makeTips(Context context, int ms) {
        return new Tips(context, ms);
    }

    public void show(String text) {
        Toast.makeText(context, text, duration < 2500 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }
}
