/*
 * Rebuilds all child views from the adapter whenever its data changes. At most three cards are
 * added, bottom first, so item 0 is the last child and drawn on top. Once a move passes the touch
 * slop, the gesture is taken from the children. The cover follows the finger, and on release the
 * drag distance, speed and the cover item's CardItem rules decide between flying off and springing
 * back. A fly-off only removes the cover view and notifies listeners; the cards left behind keep
 * their offsets until the adapter reports a change and the stack is rebuilt.
 */
package com.pelverix.widget.cardview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A stack of cards from an adapter (item 0 on top, the next two peeking below). The top card follows the finger;
 * dragged far enough and released it flies off and the listeners are told the direction
 * (1 left, 2 right, 4 up, 8 down); otherwise it springs back. While dragging the listeners get the progress (0..1).
 */
public class StackCardsView extends FrameLayout {

    public static final int SWIPE_LEFT = 1;
    public static final int SWIPE_RIGHT = 2;
    public static final int SWIPE_UP = 4;
    public static final int SWIPE_DOWN = 8;
    public static final int SWIPE_ALL = SWIPE_LEFT | SWIPE_RIGHT | SWIPE_UP | SWIPE_DOWN;

    private static final int VISIBLE_CARDS = 3;

    public interface OnCardSwipedListener {
        void onCardSwiped(int dir);

        void onCardSwiping(View cover, float ratio, int dir);
    }

    private BaseAdapter adapter;
    /**
     * Loops iterate a copy, so a listener may add or remove listeners from inside a callback.
     */
    private final List<OnCardSwipedListener> listeners = new ArrayList<OnCardSwipedListener>();
    /**
     * Any change or invalidation rebuilds the stack from scratch.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }

        @Override
        public void onInvalidated() {
            refresh();
        }
    };
    private final int touchSlop;
    private float downX, downY;
    private long downTime;
    private boolean dragging;
    private boolean flying;
    /**
     * Direction of the latest move, passed to onCardSwiping.
     */
    private int lastDir = SWIPE_LEFT;

    public StackCardsView(Context context) {
        this(context, null);
    }

    public StackCardsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StackCardsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(BaseAdapter adapter) {
        // Detaching from the old adapter stops its changes from rebuilding this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        refresh();
    }

    public void addOnCardSwipedListener(OnCardSwipedListener l) {
        // Null and duplicate listeners are ignored.
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeOnCardSwipedListener(OnCardSwipedListener l) {
        listeners.remove(l);
    }

    /**
     * The top card, or null when the stack is empty.
     */
    public View getCover() {
        // The last child is drawn on top, and refresh adds item 0 last.
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private void refresh() {
        removeAllViews();
        flying = false;
        if (adapter == null) {
            return;
        }
        // With 5 items, cards 0 to 2 are built; with none the stack stays empty.
        int n = Math.min(VISIBLE_CARDS, adapter.getCount());
        float d = getResources().getDisplayMetrics().density;
        // Position i is also the depth: card 2 is scaled to 0.9 and shifted down 20dp. Views are
        // always created fresh, with no convertView.
        for (int i = n - 1; i >= 0; i--) {
            View card = adapter.getView(i, null, this);
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            int m = (int) (16 * d);
            // The bottom margin is 16dp larger than the others, leaving room for the cards shifted
            // below.
            lp.setMargins(m, m, m, m + (int) (16 * d));
            addView(card, lp);
            float scale = 1f - 0.05f * i;
            card.setScaleX(scale);
            card.setScaleY(scale);
            card.setTranslationY(i * 10 * d);
        }
    }

    /**
     * Throws the top card away in a direction (the like and dislike buttons).
     */
    public void removeCover(int dir) {
        View cover = getCover();
        // No second fly-off starts while one is animating.
        if (cover == null || flying) {
            return;
        }
        flyAway(cover, dir);
    }

    private int allowedDirs() {
        // Dismiss rules come from item 0, the cover. Items that are not CardItem allow every
        // direction.
        if (adapter != null && adapter.getCount() > 0 && adapter.getItem(0) instanceof CardItem) {
            return ((CardItem) adapter.getItem(0)).dismissDir;
        }
        return SWIPE_ALL;
    }

    private boolean fastDismissAllowed() {
        return adapter != null && adapter.getCount() > 0 && adapter.getItem(0) instanceof CardItem
                && ((CardItem) adapter.getItem(0)).fastDismissAllowed;
    }

    private void flyAway(final View cover, final int dir) {
        flying = true;
        // 1000px stands in for a size that has not been measured yet.
        float w = getWidth() > 0 ? getWidth() : 1000;
        float h = getHeight() > 0 ? getHeight() : 1000;
        // Example with width 600: left sends the cover to x = -900. Up or down keeps the current
        // x, and left or right keeps the current y.
        float tx = dir == SWIPE_LEFT ? -w * 1.5f : dir == SWIPE_RIGHT ? w * 1.5f : cover.getTranslationX();
        float ty = dir == SWIPE_UP ? -h * 1.5f : dir == SWIPE_DOWN ? h * 1.5f : cover.getTranslationY();
        cover.animate().translationX(tx).translationY(ty).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                // The view is removed and flying cleared before listeners run, so a listener can
                // already throw the next card.
                removeView(cover);
                flying = false;
                for (OnCardSwipedListener l : new ArrayList<OnCardSwipedListener>(listeners)) {
                    l.onCardSwiped(dir);
                }
            }
        }).start();
    }

    private int dirOf(float dx, float dy) {
        // Ties go horizontal, so dx=0, dy=0 counts as right. dx=-30, dy=50 counts as up.
        if (Math.abs(dx) >= Math.abs(dy)) {
            return dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT;
        }
        return dy < 0 ? SWIPE_UP : SWIPE_DOWN;
    }

    private float threshold() {
        // A third of the width, at least 1: 300px for a 900px view.
        return Math.max(1f, getWidth() / 3f);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getCover() == null || flying) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downTime = ev.getEventTime();
                dragging = false;
                // Downs are not intercepted, so clicks inside a card still work. The down point is
                // recorded here because onTouchEvent never sees it when a child takes the down.
                return false;
            case MotionEvent.ACTION_MOVE:
                // A move past the touch slop takes the rest of the gesture from the children.
                if (Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
                    dragging = true;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View cover = getCover();
        if (cover == null || flying) {
            return false;
        }
        // Deltas from the recorded down point; a down event computes them without using them.
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            // Reached when no child consumed the down.
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downTime = ev.getEventTime();
                return true;
            case MotionEvent.ACTION_MOVE: {
                dragging = true;
                cover.setTranslationX(dx);
                cover.setTranslationY(dy);
                // Rotation grows with horizontal drag, 15 degrees at a full view width: a
                // half-width drag to the left gives -7.5.
                cover.setRotation(dx / Math.max(1f, getWidth()) * 15f);
                lastDir = dirOf(dx, dy);
                // With threshold 300, a 150px drag reports 0.5; from 300px on it reports 1.
                float ratio = Math.min(1f, (float) Math.hypot(dx, dy) / threshold());
                for (OnCardSwipedListener l : new ArrayList<OnCardSwipedListener>(listeners)) {
                    l.onCardSwiping(cover, ratio, lastDir);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // A touch without any move is not consumed.
                if (!dragging) {
                    return false;
                }
                dragging = false;
                int dir = dirOf(dx, dy);
                double dist = Math.hypot(dx, dy);
                // At least 1 ms, so the speed division never divides by zero.
                long ms = Math.max(1, ev.getEventTime() - downTime);
                // a fling: half the distance, faster than one dp per millisecond
                boolean fast = fastDismissAllowed() && dist >= threshold() / 2
                        && dist / ms > getResources().getDisplayMetrics().density;
                // Example: width 900 gives threshold 300. A 160px fling in 50ms at density 2 is
                // 3.2 px/ms, above the required 2, so it counts as far when fast dismissal is
                // allowed.
                boolean far = dist >= threshold() || fast;
                // A cancel never throws the card, and a direction the cover item does not allow
                // springs back however far it went.
                if (far && (allowedDirs() & dir) != 0 && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    flyAway(cover, dir);
                } else {
                    cover.animate().translationX(0).translationY(0).rotation(0).setDuration(150).start();
                    for (OnCardSwipedListener l : new ArrayList<OnCardSwipedListener>(listeners)) {
                        // Ratio 0 tells listeners the drag ended without a swipe.
                        l.onCardSwiping(cover, 0, dir);
                    }
                }
                return true;
            }
            default:
                return true;
        }
    }
}
