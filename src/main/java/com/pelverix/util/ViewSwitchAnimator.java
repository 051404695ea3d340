/*
 * Animates a swap between two views that share one spot. swap makes both views visible and starts
 * a 250 ms set built by move on each one: the outgoing view slides from 0 to outTo and fades from
 * 1 to 0, and the incoming view slides from inFrom to 0 and fades from 0 to 1. Only the incoming
 * animation has a listener, so the callback runs once, when that animation ends. Both sets keep
 * their end state after finishing.
 */
package com.pelverix.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * Swaps two bars in the same place: the shown one slides up and fades out while the other slides in
 * from above (switchIn) or from below (switchOut). The views stay visible during the animation; the
 * callback sets the final visibility.
 */
public class ViewSwitchAnimator {

    private static final long DURATION = 250L;

    private ViewSwitchAnimator() {
    }

    public static void switchIn(View shown, View coming, AnimationCallback callback) {
        // inFrom is 1, so the incoming view starts one of its own heights below its place and
        // rises, while the outgoing view moves up by one height.
        swap(shown, coming, -1f, 1f, callback);
    }

    public static void switchOut(View shown, View coming, AnimationCallback callback) {
        // This is the mirror of switchIn: the outgoing view moves down one height and the incoming
        // view starts one height above.
        swap(shown, coming, 1f, -1f, callback);
    }

    private static void swap(View shown, View coming, float outTo, float inFrom, final AnimationCallback callback) {
        // A view that is not VISIBLE is not drawn, so its animation would not show. Both views are
        // forced visible first.
        shown.setVisibility(View.VISIBLE);
        coming.setVisibility(View.VISIBLE);
        shown.startAnimation(move(0f, outTo, 1f, 0f));
        Animation in = move(inFrom, 0f, 0f, 1f);
        in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The callback may be null; the animation still runs.
                if (callback != null) {
                    callback.onFinished();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        coming.startAnimation(in);
    }

    private static Animation move(float fromY, float toY, float fromAlpha, float toAlpha) {
        AnimationSet set = new AnimationSet(true);
        // Offsets are fractions of the view's own height, and x stays at 0.
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY));
        set.addAnimation(new AlphaAnimation(fromAlpha, toAlpha));
        set.setDuration(DURATION);
        // Fill-after keeps the final offset and alpha applied, so the outgoing view stays moved
        // out and transparent instead of snapping back.
        set.setFillAfter(true);
        return set;
    }
}
