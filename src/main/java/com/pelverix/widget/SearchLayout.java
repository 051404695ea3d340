/*
 * Builds the whole view tree in code: a padded row holding a rounded grey box, which contains a
 * single-line EditText and a clear mark. A built-in TextWatcher shows the mark only while the
 * field has text. Extra watchers are added to the same field, and clearing goes through setText,
 * so those watchers are notified too.
 */
package com.pelverix.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A search box: a rounded field with a hint and a clear mark that shows while there is text.
 */
public class SearchLayout extends LinearLayout {

    private final EditText et;
    private final TextView clear;

    public SearchLayout(Context context) {
        this(context, null);
    }

    public SearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 8dp padding, used both around the row and on each side of the clear mark.
        int pad = (int) (8 * d);
        setPadding(pad, pad, pad, pad);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(HORIZONTAL);
        box.setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xfff2f2f2);
        bg.setCornerRadius(16 * d);
        box.setBackground(bg);
        box.setPadding((int) (12 * d), 0, (int) (8 * d), 0);
        et = new EditText(context);
        et.setBackground(null);
        et.setSingleLine(true);
        et.setTextSize(14);
        et.setHint("搜索书架上的书");
        // Width 0 with weight 1 gives the field all the width left after the clear mark, at 32dp
        // high.
        box.addView(et, new LayoutParams(0, (int) (32 * d), 1));
        clear = new TextView(context);
        clear.setText("×");
        clear.setTextSize(18);
        clear.setTextColor(0xff999999);
        clear.setPadding(pad, 0, pad, 0);
        // Hidden at first because the field starts empty.
        clear.setVisibility(GONE);
        clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText fires every watcher, including the built-in one that hides this mark
                // again.
                et.setText("");
            }
        });
        box.addView(clear, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(box, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any character counts, spaces included.
                clear.setVisibility(s.length() > 0 ? VISIBLE : GONE);
            }
        });
    }

    public void addTextWatcher(TextWatcher watcher) {
        et.addTextChangedListener(watcher);
    }

    public void removeTextWatcher(TextWatcher watcher) {
        // Only watchers passed in can be removed; the built-in one stays.
        et.removeTextChangedListener(watcher);
    }

    public EditText getEt() {
        return et;
    }

    public String getText() {
        return et.getText().toString();
    }
}
