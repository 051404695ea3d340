package com.pelverix.widget.tagview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Flowing labels (a book's tags): each label has an id, a name, a text colour and a background; a tap tells the
 * listener the label's index in {@link #getLabels()}.
 */
public class LabelView extends FlowLayout {

    public interface OnLabelClickListener {
        void onLabelClick(View view, int position);
    }

    public static class Label {
        private String id;
        private String name;
        private int padding = -1;
        private int color = 0xff666666;
        private Drawable background;

        public static LabelBuilder builder() {
            return new LabelBuilder();
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getPadding() {
            return padding;
        }

        public int getColor() {
            return color;
        }

        public Drawable getBackground() {
            return background;
        }
    }

    public static class LabelBuilder {
        private final Label label = new Label();

        public LabelBuilder setId(String id) {
            label.id = id;
            return this;
        }

        public LabelBuilder setName(String name) {
            label.name = name;
            return this;
        }

        public LabelBuilder setPadding(int padding) {
            label.padding = padding;
            return this;
        }

        public LabelBuilder setColor(int color) {
            label.color = color;
            return this;
        }

        public LabelBuilder setBackground(Drawable background) {
            label.background = background;
            return this;
        }

        public Label build() {
            return label;
        }
    }

    private final List<Label> labels = new ArrayList<Label>();
    private OnLabelClickListener labelClickListener;
    private int labelHeight = LayoutParams.WRAP_CONTENT;
    private int paddingLeft = -1;
    private int paddingRight = -1;

    public LabelView(Context context) {
        this(context, null);
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLabelHeight(int height) {
        this.labelHeight = height;
    }

    public void setLabelMargin(int margin) {
        setSpacing(margin, margin);
    }

    public void setLabelPaddingLeft(int padding) {
        this.paddingLeft = padding;
    }

    public void setLabelPaddingRight(int padding) {
        this.paddingRight = padding;
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        this.labelClickListener = listener;
    }

    public List<Label> getLabels() {
        return labels;
    }

    public void setLabels(List<Label> list) {
        labels.clear();
        removeAllViews();
        if (list == null) {
            return;
        }
        labels.addAll(list);
        float d = getResources().getDisplayMetrics().density;
        for (int i = 0; i < labels.size(); i++) {
            final int position = i;
            Label label = labels.get(i);
            TextView tv = new TextView(getContext());
            tv.setText(label.getName());
            tv.setTextSize(12);
            tv.setSingleLine(true);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(label.getColor());
            if (label.getBackground() != null) {
                tv.setBackground(label.getBackground());
            }
            int def = (int) (8 * d);
            int pl = paddingLeft >= 0 ? paddingLeft : label.getPadding() >= 0 ? label.getPadding() : def;
            int pr = paddingRight >= 0 ? paddingRight : label.getPadding() >= 0 ? label.getPadding() : def;
            tv.setPadding(pl, 0, pr, 0);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (labelClickListener != null) {
                        labelClickListener.onLabelClick(v, position);
                    }
                }
            });
            addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, labelHeight));
        }
    }
}
