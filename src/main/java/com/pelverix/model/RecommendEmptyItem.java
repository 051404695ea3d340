package com.pelverix.model;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelverix.widget.cardview.CardItem;

/**
 * A card of the recommendation stack that only shows a message (no data, no more books, all on
 * the shelf).
 */
public class RecommendEmptyItem extends CardItem {
    private final Context context;
    private final String text;

    public RecommendEmptyItem(Context context, String text) {
        this.context = context;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public View getView(View convertView, ViewGroup parent) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(16);
        tv.setTextColor(Color.GRAY);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundColor(Color.WHITE);
        return tv;
    }
}
