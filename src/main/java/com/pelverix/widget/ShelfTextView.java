/*
 * Shows a short text in at most two lines. setText breaks the text into lines no wider than a
 * six-character sample string and stores them in strList. onDraw fills the ColorDrawable
 * background color, sets the layout height to fit those lines, then draws them down from the top
 * padding. The text paint is fixed in init at 14dp and one color.
 */
package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.core.sdk.utils.ScreenUtil;
import com.pelverix.core.TextMetricsUtil;

import java.util.ArrayList;
import java.util.List;

public class ShelfTextView extends View {

    private String text;
    private Paint mTextPaint;
    /**
     * The lines produced by setText and drawn by onDraw; it holds at most two entries.
     */
    List<String> strList = new ArrayList<String>();
    /**
     * The height last written to the layout params, so onDraw writes them again only when the
     * expected height changes.
     */
    private int lastViewHeight = 0;

    public ShelfTextView(Context context) {
        this(context, null);
    }

    public ShelfTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShelfTextView(Context context, AttributeSet attrs, int defStyle) {
        // Both the view and its paint setup use the application context rather than the one passed
        // in.
        super(context.getApplicationContext(), attrs, defStyle);
        init(context.getApplicationContext());
    }

    private void init(Context context) {
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setTextSize(ScreenUtil.dip2px(context, 14));
        mTextPaint.setColor(0xff353c46);
    }

    /**
     * Cuts the text into 6-character pieces and keeps at most two; when more text follows, the
     * second piece is cut to 5 characters plus "...". For example, a 15-character text gives
     * characters 0–5, then 6–10 followed by "...". A null text throws inside the try, leaving
     * strList empty.
     */
    public void setText_old(final String text) {
        this.text = text;
        try {
            String string = "";
            strList.clear();
            int strEnd = 0;
            int length = text.length();
            for (int i = 0; i < text.length(); i = strEnd) {
                if (i + 6 < length) {
                    strEnd = i + 6;
                } else {
                    strEnd = length;
                }

                string = text.substring(i, strEnd);

                if (strList.size() >= 1 && strEnd < length){
                    string=string.substring(0, 5) + "...";
                }

                strList.add(string);
                if (strEnd >= length || strList.size() >= 2) break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        invalidate();
    }

    public void setText(final String text) {
        this.text = text;
        try {
            strList.clear();
            // 每行最大宽度
            int maxWidth = (int) mTextPaint.measureText("六个字的中文");
            String string = "";
            int start = 0;
            int end = 0;
            float[] over = {1.0f};
            while (start < text.length()) {
                // breakText measures forward from start and returns how many characters fit within
                // maxWidth. Anything beyond two lines is dropped without an ellipsis, and a null
                // text throws inside the try after strList is cleared.
                end = mTextPaint.breakText(text, start, text.length(), true, maxWidth, over);
                if (end <= 0) {
                    break;
                }
                string = text.substring(start, start + end);
                strList.add(string);
                start += end;
                if (strList.size() >= 2) break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only a redraw is requested; the height is adjusted later in onDraw.
        invalidate();
    }

    public String getText() {
        return text;
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getBackground() instanceof ColorDrawable){
            ColorDrawable colorDrawable=(ColorDrawable)getBackground();
            if (colorDrawable!=null){
                canvas.drawColor(colorDrawable.getColor());
            }
        }
        // The background is painted even when there are no lines.
        if (strList == null || strList.size() == 0) return;

        int width = canvas.getWidth() - getPaddingLeft() - getPaddingRight();
        float x = getPaddingLeft();
        Paint.FontMetrics fontMetrics = TextMetricsUtil.getMetrics(mTextPaint);
        // The baseline and the line height come from TextMetricsUtil, the line height at factor
        // 1.0.
        float y = (int) TextMetricsUtil.getBaseline(fontMetrics) + getPaddingTop();
        int fontLineHeight = (int) TextMetricsUtil.getLineHeight(fontMetrics, 1.0f);

        // Needs layout params, so the view must already be in a parent; setLayoutParams triggers a
        // new layout pass with the new height.
        ViewGroup.LayoutParams lp=this.getLayoutParams();

        // The height is lines times line height, plus the top and bottom padding.
        int expectH= fontLineHeight*strList.size() + getPaddingTop() + getPaddingBottom();

        // With a 20px line height, two lines and 5px padding at top and bottom, expectH is 50. The
        // params are written only when this differs from the last value, which stops every draw
        // from scheduling another layout.
        if (expectH!=lastViewHeight){
            lp.height = expectH;
            this.setLayoutParams(lp);
            lastViewHeight=expectH;
        }

        for (String s : strList) {
            canvas.drawText(s, x, y, mTextPaint);
            y += fontLineHeight;
        }
    }

    private float isSymbal(char ch) {
        String s = String.valueOf(ch);
        float width = 0;
        if (s.equals("，")
                || s.equals("。")
                || s.equals("：")
                || s.equals("！")) {
            width = 0.5f;
        } else if (s.equals("“")
                || s.equals("”")
                || s.equals("？")) {
            width = 0.4f;
        }
        return width;
    }

}
