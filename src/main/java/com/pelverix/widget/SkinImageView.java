/*
 * An ImageView that carries a fill color, exposed through a getter and setter. The color is read
 * from the fill_color styleable attribute when the view is inflated from XML, with white as the
 * default.
 */
package com.pelverix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelverix.R;

public class SkinImageView extends ImageView{

    /**
     * When created in code without attributes it stays -1, which as an ARGB int is 0xFFFFFFFF, the
     * same opaque white as the XML default.
     */
    int fillColor=-1;
    final int DEFAULT_BORDER_COLOR= Color.WHITE;

    public SkinImageView(Context context) {
        this(context,null);
    }

    public SkinImageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SkinImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context,attrs,defStyle);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SkinImageView, defStyle, 0);
            this.fillColor = a.getColor(R.styleable.SkinImageView_fill_color, DEFAULT_BORDER_COLOR);
            a.recycle();
        }
    }

    public int getFillColor() {
        return fillColor;
    }

    /**
     * Only stores the value; no redraw is requested.
     */
    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }
}
