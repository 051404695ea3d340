package com.pelverix.util;

/**
 * Told when an animation of {@link ViewSwitchAnimator} has ended.
 */
public interface AnimationCallback {
    void onFinished();
}
