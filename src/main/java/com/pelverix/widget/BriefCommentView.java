package com.pelverix.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The editor's one-line recommendation of a book on its detail page: at most two lines, ellipsized, hidden when empty.
 */
public class BriefCommentView extends TextView {

    public BriefCommentView(Context context) {
        this(context, null);
    }

    public BriefCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(2);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }
}
