/*
 * Keeps one process-wide animator that lays a full-size page over a root view and moves and scales
 * it between an anchor's rectangle and the whole root. open builds the page (background, loading
 * image, label), records the anchor's offset and size relative to the root, and grows the page
 * from that rectangle; reset runs the reverse with a fade and then removes the page, while cancel
 * removes it at once. All three share the overlay fields that removeOverlay clears.
 */
package com.pelverix.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The shelf's "open the book" animation: a page in the reader's background grows from the book's cover
 * to the whole screen (with a loading mark and label), then the reader opens. Coming back, {@link #reset}
 * shrinks it onto the target cover and removes it.
 */
public class BookOpenAnimator {

    private static final long DURATION = 400L;

    private static BookOpenAnimator instance;

    public interface OpenCallback {
        void onOpenFinished();
    }

    public interface ResetCallback {
        void onReset();
    }

    /**
     * Set from the open animation's end listener, not under the lock; cleared by cancel as well as
     * by reset.
     */
    private final AtomicBoolean openedFlag = new AtomicBoolean(false);

    private ViewGroup root;
    private FrameLayout overlay;
    private ImageView bgCoverView;
    private ImageView loadingView;
    private TextView labelView;
    /**
     * The anchor's top-left relative to the root view, in pixels: where open starts and where
     * reset ends.
     */
    private int[] targetLocation;
    private int targetWidth;
    private int targetHeight;
    /**
     * The set now playing; open refuses to start while it runs.
     */
    private AnimatorSet running;

    public static synchronized BookOpenAnimator getInstance() {
        if (instance == null) {
            instance = new BookOpenAnimator();
        }
        return instance;
    }

    private BookOpenAnimator() {
    }

    /**
     * Starts the animation from the anchor (the cover in the shelf).
     *
     * @return 0 when it runs; -2 when it cannot run here (no root view or anchor: open the reader directly);
     * -1 while another opening runs
     */
    public synchronized int open(Activity activity, ViewGroup rootContent, View anchor, String bookId, int bgResId,
                                 final OpenCallback callback) {
        if (rootContent == null || anchor == null || activity == null) {
            return -2;
        }
        // A second open during a running animation returns -1; otherwise any page left from an
        // earlier open is removed before a new one is built.
        if (running != null && running.isRunning()) {
            return -1;
        }
        removeOverlay();
        root = rootContent;
        int[] rootLoc = new int[2];
        root.getLocationInWindow(rootLoc);
        int[] loc = new int[2];
        anchor.getLocationInWindow(loc);
        // Subtracting the root's window position turns the anchor's position into a translation
        // inside the root; e.g. anchor at (120,640) and root at (0,80) give (120,560).
        targetLocation = new int[]{loc[0] - rootLoc[0], loc[1] - rootLoc[1]};
        // At least 1, so the start scale is never 0 for an anchor that has not been laid out.
        targetWidth = Math.max(1, anchor.getWidth());
        targetHeight = Math.max(1, anchor.getHeight());

        overlay = new FrameLayout(activity);
        bgCoverView = new ImageView(activity);
        if (bgResId != 0) {
            bgCoverView.setBackgroundResource(bgResId);
        } else {
            bgCoverView.setBackgroundColor(0xFFF5F0E6);
        }
        overlay.addView(bgCoverView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        loadingView = new ImageView(activity);
        overlay.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        labelView = new TextView(activity);
        labelView.setText("正在打开...");
        labelView.setTextColor(0x4D252728);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        lp.bottomMargin = 200;
        overlay.addView(labelView, lp);
        overlay.setTag(bookId);
        root.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // An unmeasured root falls back to the anchor size, which makes the start scale 1.
        int w = root.getWidth() > 0 ? root.getWidth() : targetWidth;
        int h = root.getHeight() > 0 ? root.getHeight() : targetHeight;
        // A top-left pivot lets scale plus translation place the page exactly on the anchor; e.g.
        // a 200×300 cover in a 1080×1920 root starts at scale 0.185×0.156 at the cover's offset.
        overlay.setPivotX(0);
        overlay.setPivotY(0);
        running = new AnimatorSet();
        running.playTogether(
                ObjectAnimator.ofFloat(overlay, "scaleX", targetWidth / (float) w, 1f),
                ObjectAnimator.ofFloat(overlay, "scaleY", targetHeight / (float) h, 1f),
                ObjectAnimator.ofFloat(overlay, "translationX", targetLocation[0], 0f),
                ObjectAnimator.ofFloat(overlay, "translationY", targetLocation[1], 0f));
        running.setDuration(DURATION);
        // openedFlag is set only here, when the grow animation ends, just before the callback
        // runs.
        running.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                openedFlag.set(true);
                if (callback != null) {
                    callback.onOpenFinished();
                }
            }
        });
        running.start();
        return 0;
    }

    /**
     * Set once a book was opened with the animation, until {@link #reset}.
     */
    public AtomicBoolean getOpenedFlag() {
        return openedFlag;
    }

    /**
     * Where to shrink back to (window position of the book's cover, relative to the root view's top).
     */
    public synchronized void setTargetLocation(int[] location) {
        if (location != null && location.length >= 2) {
            targetLocation = new int[]{location[0], location[1]};
        }
    }

    public ImageView getBgCoverView() {
        return bgCoverView;
    }

    public ImageView getLoadingView() {
        return loadingView;
    }

    public TextView getLabelView() {
        return labelView;
    }

    /**
     * Shrinks the page back onto the target cover and removes it.
     */
    public synchronized void reset(final ResetCallback callback) {
        // The flag drops at once, before any shrink runs.
        openedFlag.set(false);
        // With no page, root or target (nothing opened, or already removed) the callback still
        // runs, synchronously.
        if (overlay == null || root == null || targetLocation == null) {
            removeOverlay();
            if (callback != null) {
                callback.onReset();
            }
            return;
        }
        // Same size fallback as open; the target may have been replaced through setTargetLocation
        // since open.
        int w = root.getWidth() > 0 ? root.getWidth() : targetWidth;
        int h = root.getHeight() > 0 ? root.getHeight() : targetHeight;
        running = new AnimatorSet();
        running.playTogether(
                ObjectAnimator.ofFloat(overlay, "scaleX", 1f, targetWidth / (float) w),
                ObjectAnimator.ofFloat(overlay, "scaleY", 1f, targetHeight / (float) h),
                ObjectAnimator.ofFloat(overlay, "translationX", 0f, targetLocation[0]),
                ObjectAnimator.ofFloat(overlay, "translationY", 0f, targetLocation[1]),
                ObjectAnimator.ofFloat(overlay, "alpha", 1f, 0f));
        running.setDuration(DURATION);
        // The page is removed only after the shrink and fade end, and then the callback runs.
        running.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeOverlay();
                if (callback != null) {
                    callback.onReset();
                }
            }
        });
        running.start();
    }

    /**
     * Stops a running animation and removes the page at once.
     */
    public synchronized void cancel() {
        if (running != null) {
            // Listeners go first, so cancelling runs neither the open nor the reset end listener
            // and no callback fires.
            running.removeAllListeners();
            running.cancel();
            running = null;
        }
        openedFlag.set(false);
        removeOverlay();
    }

    /**
     * Detaches the page from whatever parent holds it and drops every view reference and the
     * running set; it does not stop the set, which cancel does first.
     */
    private synchronized void removeOverlay() {
        if (overlay != null && overlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        overlay = null;
        root = null;
        running = null;
        bgCoverView = null;
        loadingView = null;
        labelView = null;
    }
}
