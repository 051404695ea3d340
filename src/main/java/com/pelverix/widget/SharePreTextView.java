/*
 * Lays text out in a fixed-width view and draws it. The constructor sets up the paint in init,
 * then setText splits the text into paragraphs on the "##p#" marker and into lines that fit the
 * width minus padding, and stores the total height that onMeasure reports. onDraw fills the
 * background and draws each line, either as-is or spread across the full width when it nearly
 * fills it, and can add a wavy underline under each line. Padding, width and line metrics are
 * shared by splitting and drawing, so a change of padding re-splits the text.
 */
package com.pelverix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.core.old.ReaderHelper;
import com.pelverix.util.PathDrawUtil;

import java.util.ArrayList;
import java.util.List;

import com.pelverix.util.BookUrlUtil;

public class SharePreTextView extends View {
    private final String TAG = "SharePreTextView";
    private Paint paint;
    private int baseLine;
    private int lineHeight;
    // View控件的总高度
    private int mAllChildViewHeight = 0;

    private List<String> textList = new ArrayList<>();

    int paddingTop = 0;
    int paddingLeft = 0;
    int paddingRight = 0;
    int paddingBottom = 0;
    int bgColor = 0;
    int textcolor = 0;
    /**
     * The value -1 turns the underline off. Every other value, including the default 0, draws it
     * in that color; because opaque white is also -1 as an int, white cannot be chosen.
     */
    private int lineColor = 0;
    /**
     * The constructor text, kept so setPaddingBySelf can split it again.
     */
    final String text;

    /**
     * A fixed view width in pixels: lines are broken to this width minus left and right padding,
     * and onMeasure reports it as the width.
     */
    final int canvasMaxWidth;
    private Paint linePaint = null;
    Path linePath = null;

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    /**
     * Sets the background color and the text paint color together; only a redraw is requested,
     * since neither changes the layout.
     */
    public void setBgColor(int color, int paintColor) {
        bgColor = color;
        paint.setColor(paintColor);
        invalidate();
    }

    /**
     * Padding changes the usable line width, so the constructor text is split again and the height
     * recomputed; any text passed later through setText is replaced by it.
     */
    public void setPaddingBySelf(int left, int top, int right, int bottom) {
        paddingTop = top;
        paddingLeft = left;
        paddingRight = right;
        paddingBottom = bottom;
        setText(text);
    }

    /**
     * The fields must be set before init and setText run: init reads textcolor for the paint, and
     * setText reads canvasMaxWidth through spiltToList.
     */
    public SharePreTextView(Context context, int canvasMaxWidth, String text, int bgColor, int textcolor) {
        super(context);
        this.canvasMaxWidth = canvasMaxWidth;

        this.bgColor = bgColor;
        this.text = text;
        this.textcolor = textcolor;
        init(context);
        setText(text);
    }

    private void init(Context context) {

        int fontSize = ScreenUtil.dip2px(context, 16);

        paddingTop = ScreenUtil.dip2px(context, 20);
        paddingLeft = ScreenUtil.dip2px(context, 15);
        paddingRight = ScreenUtil.dip2px(context, 15);
        paddingBottom = ScreenUtil.dip2px(context, 20);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(textcolor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setTextSize(fontSize);
        paint.setTextAlign(Paint.Align.LEFT);


        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // The baseline offset is |ascent| plus 0.5, rounded, so a 37.1px ascent gives 38. The line
        // height adds descent and leading the same way, plus a fixed 20px gap between lines.
        baseLine = Math.round(Math.abs(fontMetrics.ascent) + 0.5f);
        lineHeight = Math.round(Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent) + Math.abs(fontMetrics.leading) + 0.5f) + 20;

    }

    public Paint getPaint() {
        return paint;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size comes from the constructor width and the height computed in setText, whatever
        // specs the parent passes.
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(canvasMaxWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mAllChildViewHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LogUtil.e(TAG, "onDraw(),canvas.width=" + canvas.getWidth() + ",canvas.height=" + canvas.getHeight() + ",mAllChildViewHeight=" + mAllChildViewHeight);
        // With no lines nothing is painted, not even the background.
        if (textList.size() == 0) {
            return;
        }

        canvas.drawColor(bgColor);
        int y = baseLine + paddingTop;
        float x = paddingLeft;
        int drawWidth = canvasMaxWidth - paddingLeft - paddingRight;
        // The underline paint and path are created once, on first use, and only their color is
        // refreshed on each draw.
        if (lineColor != -1) {
            if (linePath == null) {
                linePath = new Path();
                linePaint = new Paint();
                linePaint.setStyle(Paint.Style.STROKE);
                linePaint.setStrokeWidth(6);
            }
            linePaint.setColor(lineColor);
        }
        for (int i = 0; i < textList.size(); i++) {
            float halfLineDiff = 0;
            String text = textList.get(i);
            char s[] = text.trim().toCharArray();
            float textRealWidth = 0;
            float sWidth = paint.measureText(s, 0, s.length);//测量整行宽度
            if (drawWidth - sWidth <= sWidth / s.length * 2) {//行末剩余空间不超过两个字宽时两端对齐
                textRealWidth = 0;
                x = paddingLeft;
                float len = (drawWidth - (sWidth - textRealWidth)) * 1.0f / (s.length - 1);//计算调整每个字的x间距
                for (int j = 0; j < s.length; j++) {
                    float cw = paint.measureText(s, j, 1);//测一个字的宽度
                    // When ReaderHelper.getCharWidthFactor gives the last character a positive
                    // factor, that character is shifted right by that fraction of its own width.
                    if (j == s.length - 1) {
                        float symbalWidth = ReaderHelper.getCharWidthFactor(s[s.length - 1]);
                        if (symbalWidth > 0) {
                            x += cw * symbalWidth;//行末是符号时右移一些，位置好看点
                        }
                    }
                    canvas.drawText(s, j, 1, x, y, paint);//开始绘制
                    x += cw + len;
                }
                if (lineColor != -1) {
                    // Lengthens the underline by roughly the space spread between characters: with
                    // 10 characters and 10px left over it adds 9px.
                    halfLineDiff = (text.length() - 1) * (1.0f * (drawWidth - sWidth) / s.length);
                }
            } else {
                // A line that is not nearly full is drawn untrimmed at the left padding.
                canvas.drawText(text, paddingLeft, y, paint);//绘制整行
            }
            if (lineColor != -1) {
                int width = 6;
                int lineGap = 20;
                int line_y = y + lineGap;//底线y坐标
                int line_x_start = paddingLeft;//底线x起始位置
                // An indent of two full-width spaces is skipped so the underline starts under the
                // first character; the same width is taken off sWidth, so the end of the line
                // stays where it was.
                if (text.startsWith("　　")) {
                    float head2SpaceWidth = paint.measureText("　　");
                    line_x_start += head2SpaceWidth;
                    sWidth -= head2SpaceWidth;
                }
                float line_x_end = line_x_start + sWidth + halfLineDiff;//底线x结束位置

                PathDrawUtil.addWavyLine(linePath, line_x_start, line_y, line_x_end, line_y, width, 30, 0);
                canvas.drawPath(linePath, linePaint);
            }
            y += lineHeight;//移到下一行
        }
    }

    /**
     * Replaces the lines and recomputes the height. It neither invalidates nor requests layout,
     * and text must not be null because spiltToList calls split on it.
     */
    public void setText(String text) {
        textList.clear();
        List<String> sl = spiltToList(text);
        if (sl != null && sl.size() > 0) {
            textList.addAll(sl);
        }
        // The height is the first baseline, plus one lineHeight for each further line, plus
        // vertical padding: 3 lines with baseLine 38, lineHeight 65 and 20px padding on each side
        // give 38+130+40 = 208.
        mAllChildViewHeight = baseLine + (textList.size() - 1) * lineHeight + paddingTop + paddingBottom;
        LogUtil.e(TAG, "setText(),mAllChildViewHeight=" + mAllChildViewHeight + ",textList.size()=" + textList.size());
    }

    public int getAllChildViewHeight() {
        return mAllChildViewHeight;
    }

    /**
     * Splits on the "##p#" paragraph marker, then cuts each paragraph greedily into lines with
     * Paint.breakText, looking at no more than 100 characters at a time. Each paragraph starts a
     * new line, and an empty paragraph yields no line.
     */
    private List<String> spiltToList(String text) {
        String[] paragraphArray = text.split("##p#");
        List<String> ls = new ArrayList<String>();

        //分割字符串
        for (String str : paragraphArray) {
            final int length = str.length();
            int start = 0;
            char[] chars = str.toCharArray();
            float[] d = {1};
            int drawWidth = canvasMaxWidth - paddingLeft - paddingRight;
            while (start < length) {
                int multiCount = 100;
                if (length - start < 100) {
                    multiCount = length - start;
                }
                int count = paint.breakText(chars, start, multiCount, drawWidth, d);
                // If not even one character fits, the rest of this paragraph is dropped.
                if (count <= 0) {
                    break;
                }
                int end = start + count;
                int lineCount;
                if (end < str.length()) {
                    String nextStr = str.substring(end, end + 1);
                    // If the next line would start with one of these punctuation marks, the last
                    // character moves down with it, so the line does not open on punctuation.
                    if (nextStr != null && (nextStr.equals("，") || nextStr.equals("。") || nextStr.equals("；")
                            || nextStr.equals("、") || nextStr.equals("！") || nextStr.equals("？")
                            || nextStr.equals("”") || nextStr.equals(".") || nextStr.equals(","))) {
                        lineCount = count - 1;
                    } else {
                        lineCount = count;
                    }
                    // When the next character is a no-break character by
                    // BookUrlUtil.isNoBreakChar, the cut steps back over up to 20 such characters
                    // that end this line, one fewer character for each, so the run is not split
                    // across lines.
                    if (nextStr != null && nextStr.toCharArray().length == 1 && BookUrlUtil.isNoBreakChar(nextStr.toCharArray()[0])) {
                        int index = 0;
                        for (; index < 20 && lineCount > 0; lineCount--) {
                            index++;
                            String tnx = str.substring(end - 1, end);
                            if (tnx.toCharArray().length != 1 || !BookUrlUtil.isNoBreakChar(tnx.toCharArray()[0])) {
                                break;
                            }
                            end -= 1;
                        }
                    }
                } else {
                    lineCount = count;
                }
                // 调整后一个字都不剩时，保留原来的截取长度
                if (lineCount > 0 || count == 0) {
                    // count is positive here, so the adjusted length is used only if it keeps at
                    // least one character. A one-character fit followed by "，" stays 1 instead of
                    // 0, so start still advances.
                    count = lineCount;
                }
                ls.add(new String(chars, start, count));
                start += count;
                if (start >= length) {
                    break;
                }
            }
        }
        return ls;
    }
}
