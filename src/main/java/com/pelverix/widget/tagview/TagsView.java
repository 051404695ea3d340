package com.pelverix.widget.tagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * Flowing keyword tags (hot search words); a tap tells the listener the tag's index.
 * Style model 1 shows plain coloured text, 2 (default) text on the tag background.
 */
public class TagsView extends FlowLayout {

    public interface OnTagClickListener {
        void onTagClick(View view, int position);
    }

    private static final int[] COLORS = {0xffff7e5a, 0xff529bff, 0xff43c17f, 0xfff4a623, 0xffb07cf0};

    private int tagStyleModel = 2;
    private int tagBackground;
    private OnTagClickListener tagClickListener;

    public TagsView(Context context) {
        this(context, null);
    }

    public TagsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTagStyleModel(int model) {
        this.tagStyleModel = model;
    }

    public void setTagBackground(int resId) {
        this.tagBackground = resId;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.tagClickListener = listener;
    }

    public void addTagViews(List<String> tags) {
        if (tags == null) {
            return;
        }
        float d = getResources().getDisplayMetrics().density;
        for (int i = 0; i < tags.size(); i++) {
            final int position = getChildCount();
            TextView tv = new TextView(getContext());
            tv.setText(tags.get(i));
            tv.setTextSize(13);
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            int color = COLORS[position % COLORS.length];
            if (tagStyleModel == 1) {
                tv.setTextColor(color);
            } else {
                tv.setTextColor(0xff555555);
                if (tagBackground != 0) {
                    tv.setBackgroundResource(tagBackground);
                } else {
                    GradientDrawable bg = new GradientDrawable();
                    bg.setColor(0xfff2f2f2);
                    bg.setCornerRadius(14 * d);
                    tv.setBackground(bg);
                }
            }
            tv.setPadding((int) (12 * d), (int) (5 * d), (int) (12 * d), (int) (5 * d));
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tagClickListener != null) {
                        tagClickListener.onTagClick(v, position);
                    }
                }
            });
            addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
