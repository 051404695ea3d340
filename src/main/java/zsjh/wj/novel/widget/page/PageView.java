/*
 * Turns touches on the reading page into page turns, menu taps and chapter reload requests, and
 * passes size changes and drawing to a PageLoader. onSizeChanged and onDraw do nothing until init
 * has created that loader. A gesture is judged only on ACTION_UP, against the point saved on
 * ACTION_DOWN.
 */
package zsjh.wj.novel.widget.page;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import zsjh.wj.novel.model.bean.CollBookBean;

/**
 * The reading page. A tap in the middle opens the menu, a tap or swipe on the left half turns a
 * page back, on the right half a page on.
 */
public class PageView extends View {
    private PageLoader pageLoader;
    private TouchListener touchListener;
    private float downX;
    private float downY;
    private boolean consumeGesture;

    public PageView(Context context) {
        super(context);
    }

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The loader of this page for the book; a second call points the same loader at the book. */
    public PageLoader init(CollBookBean collBook) {
        if (pageLoader == null) {
            pageLoader = new PageLoader(this, collBook);
        } else {
            pageLoader.setCollBook(collBook);
        }
        // If the view is already laid out, no new onSizeChanged will come, so the loader gets the
        // current size here. Before layout the width is 0, and the later onSizeChanged call passes
        // the size instead.
        if (getWidth() > 0) {
            pageLoader.onSizeChanged(getWidth(), getHeight());
        }
        return pageLoader;
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (pageLoader != null) {
            pageLoader.onSizeChanged(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageLoader != null) {
            pageLoader.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // consumeGesture is true only when a listener exists and onTouchIntercept returns
                // false. In that case the up event skips handleTap, but onTouchRelease still runs.
                // With no listener, every gesture reaches handleTap.
                consumeGesture = touchListener != null && !touchListener.onTouchIntercept();
                return true;
            case MotionEvent.ACTION_UP:
                if (!consumeGesture) {
                    handleTap(event.getX(), event.getY());
                }
                if (touchListener != null) {
                    touchListener.onTouchRelease();
                }
                performClick();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void handleTap(float x, float y) {
        if (pageLoader == null) {
            return;
        }
        float dx = x - downX;
        int w = getWidth();
        int h = getHeight();
        // A swipe is a horizontal move of more than an eighth of the width. On a 1080 px view,
        // that means more than 135 px.
        boolean swipe = Math.abs(dx) > w / 8f;
        // The centre zone is the middle third across and the middle half down. A swipe is never a
        // centre tap, even if it ends inside that zone.
        boolean centre = !swipe && x > w / 3f && x < w * 2 / 3f && y > h / 4f && y < h * 3 / 4f;
        if (centre) {
            if (touchListener != null) {
                touchListener.onCenterTap();
            }
            return;
        }
        // A swipe goes forward when it moves left (dx < 0). A tap goes forward on the right half
        // (x >= w/2) and back on the left half.
        boolean forward = swipe ? dx < 0 : x >= w / 2f;
        if (pageLoader.getStatus() == PageLoader.STATUS_ERROR) {
            // the text could not be loaded: ask for it again, then wait for it
            if (touchListener != null) {
                if (forward) {
                    touchListener.onNextChapterNeeded();
                } else {
                    touchListener.onPreviousChapterNeeded();
                }
            }
            // In the error state no page is turned; the loader is only marked as loading after the
            // reload request.
            pageLoader.markLoading();
            return;
        }
        if (forward) {
            pageLoader.turnPageDown();
        } else {
            pageLoader.turnPageUp();
        }
    }

    public interface TouchListener {
        boolean onTouchIntercept();

        void onCenterTap();

        void onTouchRelease();

        void onPreviousChapterNeeded();

        void onNextChapterNeeded();
    }
}
