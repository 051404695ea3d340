package com.pelverix.model;

import android.view.MotionEvent;

/**
 * Gets the touches of the reader view first; true consumes the touch.
 */
public interface MyTouchListener {
    boolean onMyTouch(MotionEvent event);
}
