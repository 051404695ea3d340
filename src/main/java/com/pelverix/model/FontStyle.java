package com.pelverix.model;

import android.content.Context;
import android.graphics.Typeface;
import com.core.sdk.ui.adapter.AdapterEntity;
import java.io.File;
import java.io.Serializable;

/**
 * A reader font style: its label and value (a family name such as "serif", an asset font path, or "[custom]" + a font file path).
 */
public class FontStyle implements Serializable, AdapterEntity {
    private String label;
    private String value;

    public FontStyle(String label, String value) {
        this.label = label;
        this.value = value;
    }

    /** The typeface of a value; the default typeface when it is empty or cannot be loaded. */
    public static Typeface getTypeface(String value, Context context) {
        if (value == null || value.trim().length() == 0) {
            return Typeface.DEFAULT;
        }
        try {
            if (value.startsWith("[custom]")) {
                File f = new File(value.substring("[custom]".length()));
                return f.isFile() ? Typeface.createFromFile(f) : Typeface.DEFAULT;
            }
            String lower = value.toLowerCase();
            if (lower.endsWith(".ttf") || lower.endsWith(".otf")) {
                return Typeface.createFromAsset(context.getAssets(), value);
            }
            return Typeface.create(value, Typeface.NORMAL);
        } catch (Exception e) {
            return Typeface.DEFAULT;
        }
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
