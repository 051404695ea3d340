/*
 * Builds each recommendation card's view in code on every getView call: a cover that takes the
 * free height, four text rows, an optional corner mark and two transparent swipe marks. The
 * ViewHolder set as the view's tag copies index at build time, so setIndex must be called before
 * getView for the tag to carry the right stack position. Clicks go to the listener given at
 * construction.
 */
package com.pelverix.model;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelverix.util.ImageLoader;
import com.pelverix.widget.cardview.CardItem;

/**
 * A book card of the daily recommendation stack: cover, title, readers, recommendation text and
 * corner mark. The like and dislike marks (ViewHolder.ivLove, ivDel) start hidden and are faded
 * in while the card is swiped. A click on the card calls the listener.
 */
public class RecommendBookItem extends CardItem {

    /** Told when a book card is clicked. */
    public interface OnStacksCardViewItemClickListener {
        void onCardItemClick(String bookId, String bookTitle);
    }

    /** The views of a card; it is the card view's tag. dataIndex is the card's index in the stack. */
    public static class ViewHolder {
        /**
         * dataIndex is a snapshot of index taken when getView ran; a later setIndex does not
         * change views already built.
         */
        public int dataIndex;
        public ImageView ivLove;
        public ImageView ivDel;
    }

    private final Context context;
    private final String bookId;
    private final String title;
    private final int readCount;
    private final String cover;
    private final String bookName;
    private final String recommendTxt;
    private final String subScript;
    private final OnStacksCardViewItemClickListener listener;
    /**
     * Starts at 0, so a card built before setIndex reports index 0.
     */
    private int index;

    public RecommendBookItem(Context context, String bookId, String title, int readCount, String cover, String bookName,
            String recommendTxt, String subScript, OnStacksCardViewItemClickListener listener) {
        this.context = context;
        this.bookId = bookId;
        this.title = title;
        this.readCount = readCount;
        this.cover = cover;
        this.bookName = bookName;
        this.recommendTxt = recommendTxt;
        this.subScript = subScript;
        this.listener = listener;
    }

    public String getBookId() {
        return bookId;
    }

    public String getTitle() {
        return title;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Returns a new FrameLayout on every call; convertView and parent are not used, so no view is
     * reused.
     */
    public View getView(View convertView, ViewGroup parent) {
        FrameLayout card = new FrameLayout(context);
        card.setBackgroundColor(Color.WHITE);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // setPadding takes raw pixels, so this padding is 24 px on every screen density.
        content.setPadding(24, 24, 24, 24);
        ImageView coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Height 0 with weight 1 lets the cover fill all the vertical space the four text rows
        // leave free.
        content.addView(coverView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        ImageLoader.loadImage(cover, this, coverView);
        content.addView(text(title, 18, Color.BLACK));
        content.addView(text(bookName, 14, Color.DKGRAY));
        // The count is joined with the suffix text, so a readCount of 1200 shows as "1200人在读".
        content.addView(text(readCount + "人在读", 12, Color.GRAY));
        content.addView(text(recommendTxt, 14, Color.DKGRAY));
        card.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The corner mark is added only for a non-null, non-empty subScript, as white text on red
        // at the top-end corner.
        if (subScript != null && subScript.length() > 0) {
            TextView mark = text(subScript, 12, Color.WHITE);
            mark.setBackgroundColor(Color.RED);
            card.addView(mark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        ViewHolder vh = new ViewHolder();
        vh.dataIndex = index;
        vh.ivLove = mark(android.R.drawable.btn_star_big_on);
        vh.ivDel = mark(android.R.drawable.ic_delete);
        card.addView(vh.ivLove, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        // ivDel is added after the corner mark at the same top-end gravity, so FrameLayout draws
        // it on top of that mark.
        card.addView(vh.ivDel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // The tag lets code that holds only the card view reach both swipe marks and the stack
        // index.
        card.setTag(vh);
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, a click does nothing.
                if (listener != null) {
                    listener.onCardItemClick(bookId, title);
                }
            }
        });
        return card;
    }

    private ImageView mark(int res) {
        ImageView iv = new ImageView(context);
        iv.setImageResource(res);
        // Alpha 0 keeps the mark invisible until other code raises its alpha.
        iv.setAlpha(0f);
        return iv;
    }

    private TextView text(String s, int sp, int color) {
        TextView tv = new TextView(context);
        // A null string is shown as empty text rather than passed to setText.
        tv.setText(s == null ? "" : s);
        tv.setTextSize(sp);
        tv.setTextColor(color);
        return tv;
    }
}
