// Replaces the in-house com.core.sdk framework: a side menu that slides over the content from the left.
package com.core.sdk.ui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a content container and, above it on the left, a menu container of setMenuSize() pixels.
 * openMenu/closeMenu show and hide the menu; with touch mode BEZEL (1) a swipe right from the left
 * edge opens it, with FULLSCREEN (2) from anywhere unless a view under the finger can scroll that
 * way itself or the OnInterceptMoveEventListener says it is draggable. In XML, a first child
 * becomes the menu and a second one the content.
 */
public class MenuDrawer extends FrameLayout {

    public static final int STATE_CLOSED = 0;
    public static final int STATE_CLOSING = 1;
    public static final int STATE_OPENING = 4;
    public static final int STATE_OPEN = 8;

    public static final int TOUCH_MODE_NONE = 0;
    public static final int TOUCH_MODE_BEZEL = 1;
    public static final int TOUCH_MODE_FULLSCREEN = 2;

    public interface OnDrawerStateChangeListener {
        void onDrawerStateChange(int oldState, int newState);

        void onDrawerSlide(float openRatio, int offsetPixels);
    }

    public interface OnInterceptMoveEventListener {
        /** True when the view itself handles a horizontal move of dx at (x, y), so the drawer must not take it. */
        boolean isViewDraggable(View v, int dx, int x, int y);
    }

    private final FrameLayout contentContainer;
    private final FrameLayout menuContainer;
    private final View scrim;
    private int menuSize;
    private int touchMode = TOUCH_MODE_FULLSCREEN;
    private int touchBezelSize;
    private int drawerState = STATE_CLOSED;
    private OnDrawerStateChangeListener stateListener;
    private OnInterceptMoveEventListener interceptListener;

    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;

    public MenuDrawer(Context context) {
        this(context, null);
    }

    public MenuDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        touchBezelSize = (int) (24 * d);
        menuSize = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
        contentContainer = new FrameLayout(context);
        menuContainer = new FrameLayout(context);
        scrim = new View(context);
        scrim.setBackgroundColor(0x66000000);
        scrim.setVisibility(GONE);
        scrim.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        menuContainer.setVisibility(GONE);
        menuContainer.setClickable(true);
        super.addView(contentContainer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        super.addView(scrim, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        super.addView(menuContainer, -1, new LayoutParams(menuSize, LayoutParams.MATCH_PARENT, Gravity.LEFT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // XML children: the one with id mdMenu (else the first) is the menu, the one with id
        // mdContent (else the next) the content.
        List<View> children = new ArrayList<View>();
        for (int i = 3; i < getChildCount(); i++) {
            children.add(getChildAt(i));
        }
        if (children.isEmpty()) {
            return;
        }
        View menu = byIdName(children, "mdMenu");
        View content = byIdName(children, "mdContent");
        if (menu == null) {
            menu = children.get(0);
        }
        if (content == null) {
            for (View c : children) {
                if (c != menu) {
                    content = c;
                    break;
                }
            }
        }
        for (View c : children) {
            removeView(c);
        }
        setMenuView(menu);
        if (content != null) {
            setContentView(content);
        }
    }

    private View byIdName(List<View> views, String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        if (id == 0) {
            return null;
        }
        for (View v : views) {
            if (v.getId() == id) {
                return v;
            }
        }
        return null;
    }

    public ViewGroup getMenuContainer() {
        return menuContainer;
    }

    public ViewGroup getContentContainer() {
        return contentContainer;
    }

    public void setMenuView(int layoutResId) {
        setMenuView(LayoutInflater.from(getContext()).inflate(layoutResId, menuContainer, false));
    }

    public void setMenuView(View view) {
        menuContainer.removeAllViews();
        menuContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setContentView(View view) {
        contentContainer.removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        contentContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenuSize(int size) {
        menuSize = size;
        ViewGroup.LayoutParams lp = menuContainer.getLayoutParams();
        lp.width = size;
        menuContainer.setLayoutParams(lp);
    }

    public void setTouchMode(int mode) {
        touchMode = mode;
    }

    public void setTouchBezelSize(int size) {
        touchBezelSize = size;
    }

    public void setOnDrawerStateChangeListener(OnDrawerStateChangeListener l) {
        stateListener = l;
    }

    public void setOnInterceptMoveEventListener(OnInterceptMoveEventListener l) {
        interceptListener = l;
    }

    public boolean isMenuVisible() {
        return drawerState == STATE_OPEN || drawerState == STATE_OPENING;
    }

    public void openMenu() {
        openMenu(true);
    }

    public void openMenu(boolean animate) {
        if (drawerState == STATE_OPEN) {
            return;
        }
        setState(STATE_OPENING);
        menuContainer.setVisibility(VISIBLE);
        scrim.setVisibility(VISIBLE);
        menuContainer.bringToFront();
        if (stateListener != null) {
            stateListener.onDrawerSlide(1f, menuSize);
        }
        setState(STATE_OPEN);
    }

    public void closeMenu() {
        closeMenu(true);
    }

    public void closeMenu(boolean animate) {
        if (drawerState == STATE_CLOSED) {
            return;
        }
        setState(STATE_CLOSING);
        menuContainer.setVisibility(GONE);
        scrim.setVisibility(GONE);
        if (stateListener != null) {
            stateListener.onDrawerSlide(0f, 0);
        }
        setState(STATE_CLOSED);
    }

    private void setState(int state) {
        int old = drawerState;
        drawerState = state;
        if (old != state && stateListener != null) {
            stateListener.onDrawerStateChange(old, state);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchMode == TOUCH_MODE_NONE) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
                    return false;
                }
                boolean open = drawerState == STATE_OPEN;
                if (!open && dx > 0) {
                    if (touchMode == TOUCH_MODE_BEZEL && downX > touchBezelSize) {
                        return false;
                    }
                    if (childHandles(contentContainer, (int) dx, (int) downX, (int) downY)) {
                        return false;
                    }
                    dragging = true;
                } else if (open && dx < 0) {
                    dragging = true;
                }
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return touchMode != TOUCH_MODE_NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    float dx = ev.getX() - downX;
                    if (dx > menuSize / 4f) {
                        openMenu(true);
                    } else if (dx < -menuSize / 4f) {
                        closeMenu(true);
                    }
                }
                dragging = false;
                return true;
            default:
                return dragging;
        }
    }

    /** True when a view under (x, y) scrolls horizontally by itself or the listener claims it. */
    private boolean childHandles(View v, int dx, int x, int y) {
        if (v.getVisibility() != VISIBLE) {
            return false;
        }
        if (interceptListener != null && v != contentContainer && interceptListener.isViewDraggable(v, dx, x, y)) {
            return true;
        }
        if (v != contentContainer && v.canScrollHorizontally(-dx)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View c = g.getChildAt(i);
                int cx = x + g.getScrollX() - c.getLeft();
                int cy = y + g.getScrollY() - c.getTop();
                if (cx >= 0 && cy >= 0 && cx < c.getWidth() && cy < c.getHeight()) {
                    if (childHandles(c, dx, cx, cy)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
