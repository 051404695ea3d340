package com.pelverix.holder;

/**
 * State of a reader theme cell: whether it is the theme in use.
 */
public class FontThemeState {

    private boolean selected;

    public FontThemeState() {
    }

    public FontThemeState(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
