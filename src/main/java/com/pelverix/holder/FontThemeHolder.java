package com.pelverix.holder;

/**
 * The state the reader hands to FontThemeAdapter when it adds a theme (the same thing as FontThemeState).
 */
public class FontThemeHolder extends FontThemeState {

    public FontThemeHolder(boolean selected) {
        super(selected);
    }
}
