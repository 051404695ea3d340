/*
 * Shows text that is held to four lines until tapped, and turns matches of two patterns into
 * tappable spans reported through OnHighlightTextListener. applyTrim sets the line limit from the
 * trim and expanded flags together. A click toggles expanded only while trim is on. setText scans
 * the text with both patterns, attaches a ClickableSpan per match, and installs a link movement
 * method. The spanning flag makes any setText that reaches the override while spans are being
 * applied pass straight through.
 */
package com.pelverix.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text that is trimmed to a few lines until tapped (setTrim(false) always shows all of it), and whose
 * highlights are tappable: book-list names in 《》 and topics written as #category:name#.
 */
public class ExpandableSpanTextView extends TextView {

    /**
     * Topic matches report their two captured parts. Book matches report the whole match,
     * including the 《 》 brackets.
     */
    public interface OnHighlightTextListener {
        void onHighlightText(String category, String name);

        void onHighlightText(String text);
    }

    /**
     * Matches text between 《 and 》 that contains neither bracket, so brackets cannot nest. For
     * example, "read 《Dune》 now" highlights "《Dune》".
     */
    private static final Pattern BOOK = Pattern.compile("《[^《》]+》");
    /**
     * The category stops at the first colon, and the name runs to the closing #. "#genre:sci-fi#"
     * gives "genre" and "sci-fi"; "#a:b:c#" gives "a" and "b:c".
     */
    private static final Pattern TOPIC = Pattern.compile("#([^#:]+):([^#]+)#");
    private static final int TRIM_LINES = 4;

    /**
     * With trim on and expanded off, the view starts limited to TRIM_LINES lines.
     */
    private boolean trim = true;
    private boolean expanded;
    private OnHighlightTextListener highlightListener;
    private boolean spanning;

    public ExpandableSpanTextView(Context context) {
        this(context, null);
    }

    public ExpandableSpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
        applyTrim();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With trim off, taps leave expanded unchanged. A later setTrim(true) then uses
                // whatever state expanded was last left in.
                if (trim) {
                    expanded = !expanded;
                    applyTrim();
                }
            }
        });
    }

    public void setTrim(boolean trim) {
        // expanded is not reset here, so turning trim back on restores the last expanded or
        // collapsed state.
        this.trim = trim;
        applyTrim();
    }

    public boolean isTrim() {
        return trim;
    }

    public boolean isExpanded() {
        return expanded;
    }

    private void applyTrim() {
        // Integer.MAX_VALUE serves as "no line limit".
        setMaxLines(trim && !expanded ? TRIM_LINES : Integer.MAX_VALUE);
    }

    public void setOnHighlightTextListener(OnHighlightTextListener listener) {
        // Each span reads this field when tapped, so a new listener also applies to spans already
        // built.
        this.highlightListener = listener;
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Re-entrant calls and null or empty text go to TextView unchanged, with no scan.
        if (spanning || text == null || text.length() == 0) {
            super.setText(text, type);
            return;
        }
        // Spans are added to a copy, so the caller's CharSequence is not modified.
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        boolean any = false;
        Matcher m = BOOK.matcher(text);
        while (m.find()) {
            // Each match is captured in a final local so each span reports its own text.
            final String hit = m.group();
            sb.setSpan(new Highlight() {
                @Override
                public void onClick(View widget) {
                    if (highlightListener != null) {
                        highlightListener.onHighlightText(hit);
                    }
                }
            }, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            any = true;
        }
        m = TOPIC.matcher(text);
        while (m.find()) {
            final String category = m.group(1);
            final String name = m.group(2);
            sb.setSpan(new Highlight() {
                @Override
                public void onClick(View widget) {
                    if (highlightListener != null) {
                        highlightListener.onHighlightText(category, name);
                    }
                }
            }, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            any = true;
        }
        spanning = true;
        try {
            // When nothing matched, the original text and buffer type are kept and the movement
            // method is left as it was.
            if (any) {
                // ClickableSpan taps are only dispatched when a LinkMovementMethod is set.
                setMovementMethod(LinkMovementMethod.getInstance());
                super.setText(sb, BufferType.SPANNABLE);
            } else {
                super.setText(text, type);
            }
        } finally {
            spanning = false;
        }
    }

    private abstract static class Highlight extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            // Both kinds of highlight share this colour and have no underline.
            ds.setColor(0xff529bff);
            ds.setUnderlineText(false);
        }
    }
}
