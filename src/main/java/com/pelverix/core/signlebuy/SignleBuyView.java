package com.pelverix.core.signlebuy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;

import java.util.List;

/**
 * The chapter-purchase page of the text reader: the {@link BuyView} of one chapter of the list
 * (its buttons go to the screen's BuyCallback);
 * a horizontal swipe moves to the previous or next chapter (the screen is told, and returns to
 * reading when that chapter is free or bought).
 */
public class SignleBuyView extends FrameLayout {

    private final List<OnLineChapterInfo> chapters;
    private final Book book;
    private final BuyCallback callback;
    private final BuyViewListener listener;
    private final BuyView buyView;
    private int index;
    private float downX;
    private float downY;

    public SignleBuyView(Context context, List<OnLineChapterInfo> chapters, Book book, int selectedIndex,
                         BuyCallback callback, BuyViewListener listener) {
        super(context);
        this.chapters = chapters;
        this.book = book;
        this.callback = callback;
        this.listener = listener;
        this.index = Math.max(0, Math.min(selectedIndex, chapters.size() - 1));
        this.buyView = (BuyView) LayoutInflater.from(context).inflate(R.layout.widget_buy_view, this, false);
        addView(buyView);
        buyView.setBook(book);
        buyView.setClickListener(callback);
        buyView.setChapterInfo(chapters.get(index));
    }

    public OnLineChapterInfo getCurrentChapter() {
        return chapters.get(index);
    }

    public int getSelectedIndex() {
        return index;
    }

    /** Shows the user's new balance (gold and coupons) on the panel. */
    public void updateGoldNumberForBuyView(int goldNum, int coupon) {
        buyView.updateUserGoldNubmer(goldNum, coupon);
    }

    public BuyView getBuyView() {
        return buyView;
    }

    /** Shows another chapter of the list (ignored out of range). */
    public void select(int newIndex) {
        if (newIndex < 0 || newIndex >= chapters.size() || newIndex == index) {
            return;
        }
        index = newIndex;
        buyView.setChapterInfo(chapters.get(index));
        if (listener != null) {
            listener.onChapterSelected(chapters.get(index));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                if (Math.abs(dx) > 80 && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    select(dx < 0 ? index + 1 : index - 1);
                }
                return true;
            default:
                return true;
        }
    }
}
