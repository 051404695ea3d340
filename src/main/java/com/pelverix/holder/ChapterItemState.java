package com.pelverix.holder;

/**
 * State of a chapter row of the batch download list: selected for download, the chapter being read,
 * already downloaded (then it cannot be selected) and whether its check box is shown.
 */
public class ChapterItemState {

    private boolean selected;
    private boolean current;
    private boolean downloaded;
    private boolean checkable = true;

    public ChapterItemState(boolean selected, boolean current, boolean downloaded) {
        this.selected = selected;
        this.current = current;
        this.downloaded = downloaded;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }
}
