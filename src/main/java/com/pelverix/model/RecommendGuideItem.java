/*
 * Builds a guide card view on each getView call: a white vertical layout that centres two images,
 * the first from imageRes1 above the second from imageRes2. convertView and parent are ignored, so
 * a new layout is built every time.
 */
package com.pelverix.model;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelverix.widget.cardview.CardItem;

/**
 * A guide card of the recommendation stack: two pictures showing which way to swipe.
 */
public class RecommendGuideItem extends CardItem {
    private final Context context;
    private final int imageRes1;
    private final int imageRes2;

    /**
     * Both ids are stored unchanged and used only when getView passes them to setImageResource, so
     * they must be valid drawable resource ids.
     */
    public RecommendGuideItem(Context context, int imageRes1, int imageRes2) {
        this.context = context;
        this.imageRes1 = imageRes1;
        this.imageRes2 = imageRes2;
    }

    public View getView(View convertView, ViewGroup parent) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.WHITE);
        ImageView iv1 = new ImageView(context);
        iv1.setImageResource(imageRes1);
        layout.addView(iv1);
        ImageView iv2 = new ImageView(context);
        iv2.setImageResource(imageRes2);
        layout.addView(iv2);
        return layout;
    }
}
