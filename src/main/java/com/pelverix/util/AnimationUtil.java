package com.pelverix.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Short show/hide animations of panels, masks and hints. A view is made visible before it fades or
 * slides in, and gone after it faded out; a slid-out panel keeps its visibility for the listener to set.
 */
public class AnimationUtil {

    private static final long DURATION = 300L;

    private AnimationUtil() {
    }

    // ---------------------------------------------------------------- fades (property animations)

    public static void fadeIn(View view, Animator.AnimatorListener listener) {
        fadeIn(view, listener, DURATION);
    }

    public static void fadeIn(View view, Animator.AnimatorListener listener, long duration) {
        view.setVisibility(View.VISIBLE);
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        anim.setDuration(duration);
        if (listener != null) {
            anim.addListener(listener);
        }
        anim.start();
    }

    public static void fadeOut(View view, Animator.AnimatorListener listener) {
        fadeOut(view, listener, DURATION);
    }

    public static void fadeOut(final View view, Animator.AnimatorListener listener, long duration) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        anim.setDuration(duration);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
            }
        });
        if (listener != null) {
            anim.addListener(listener);
        }
        anim.start();
    }

    // ---------------------------------------------------------------- fades (view animations)

    public static void fadeIn(View view, Animation.AnimationListener listener, long duration) {
        view.setVisibility(View.VISIBLE);
        AlphaAnimation anim = new AlphaAnimation(0f, 1f);
        anim.setDuration(duration);
        anim.setAnimationListener(listener);
        view.startAnimation(anim);
    }

    public static void fadeOut(View view, Animation.AnimationListener listener, long duration) {
        AlphaAnimation anim = new AlphaAnimation(1f, 0f);
        anim.setDuration(duration);
        anim.setAnimationListener(listener);
        view.startAnimation(anim);
    }

    public static void showView(View view, Animator.AnimatorListener listener) {
        fadeIn(view, listener);
    }

    public static void hideView(View view, Animator.AnimatorListener listener) {
        fadeOut(view, listener);
    }

    public static void animShow(View view, Animator.AnimatorListener listener) {
        fadeIn(view, listener);
    }

    public static void animHide(View view, Animator.AnimatorListener listener) {
        fadeOut(view, listener);
    }

    // ---------------------------------------------------------------- slides

    /**
     * Slides the panel in over the given distance: sideways from the right when the distance is its
     * width (a full-width panel), else up from below (a bottom panel of that height).
     */
    public static void slideIn(View view, int distance, Animator.AnimatorListener listener) {
        view.setVisibility(View.VISIBLE);
        slide(view, property(view, distance), distance, 0f, listener);
    }

    /**
     * Slides the panel out over the given distance (to the right or down, see {@link #slideIn}).
     */
    public static void slideOut(View view, int distance, Animator.AnimatorListener listener) {
        slide(view, property(view, distance), 0f, distance, listener);
    }

    public static void animShowWithHeight(View view, int height, Animator.AnimatorListener listener) {
        view.setVisibility(View.VISIBLE);
        slide(view, "translationY", height, 0f, listener);
    }

    public static void animHideWithHeight(View view, int height, Animator.AnimatorListener listener) {
        slide(view, "translationY", 0f, height, listener);
    }

    private static String property(View view, int distance) {
        int w = view.getWidth();
        int h = view.getHeight();
        if (w == 0 && h == 0) {
            return "translationY";
        }
        return Math.abs(distance - w) < Math.abs(distance - h) ? "translationX" : "translationY";
    }

    private static void slide(View view, String property, float from, float to, Animator.AnimatorListener listener) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, property, from, to);
        anim.setDuration(DURATION);
        if (listener != null) {
            anim.addListener(listener);
        }
        anim.start();
    }

    /**
     * A short pulse drawing the eye to the view (a new message).
     */
    public static void playHint(View view) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.25f, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.25f, 1f));
        set.setDuration(600L);
        set.start();
    }
}
