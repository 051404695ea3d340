package com.pelverix.holder;

/**
 * State of a chapter group of the batch download list: all its chapters checked, and expanded.
 */
public class ChapterGroupState {

    private boolean checked;
    private boolean expanded;

    public ChapterGroupState() {
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
