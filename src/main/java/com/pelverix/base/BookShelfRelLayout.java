package com.pelverix.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * The shelf's content layout: it shows every touch to its listener before its children see it.
 * A listener returning true consumes the event, so the children (the pull layout) do not get it.
 */
public class BookShelfRelLayout extends RelativeLayout {

    public interface TouchEventListener {
        boolean onTouch(MotionEvent ev);

        void onTouchCancel();

        void onTouchEnd();
    }

    private TouchEventListener touchEventListener;

    public BookShelfRelLayout(Context context) {
        super(context);
    }

    public BookShelfRelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookShelfRelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTouchEventListener(TouchEventListener touchEventListener) {
        this.touchEventListener = touchEventListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        TouchEventListener l = touchEventListener;
        if (l == null) {
            return super.dispatchTouchEvent(ev);
        }
        boolean consumed = l.onTouch(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL) {
            l.onTouchCancel();
        } else if (action == MotionEvent.ACTION_UP) {
            l.onTouchEnd();
        }
        if (consumed) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
