package com.pelverix.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelverix.core.ReaderStyle;

/**
 * The sample text of the reader settings screen, drawn with the line spacing of a reader style.
 */
public class LineSpacePreView extends TextView {

    public LineSpacePreView(Context context) {
        super(context);
    }

    public LineSpacePreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineSpacePreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the text with the style's line spacing. The style's line space runs 10.1 to 11.1
     * (10.6 the default): the line height is that tenth of the text size.
     */
    public void setReaderStyle(ReaderStyle style) {
        if (style == null) {
            return;
        }
        float lineSpace = style.getLineSpace();
        if (lineSpace > 0) {
            setLineSpacing(0, lineSpace / 10f);
        }
        invalidate();
    }
}
