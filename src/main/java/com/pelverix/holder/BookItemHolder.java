package com.pelverix.holder;

/**
 * State of a book row of BookAdapter: whether the row can be checked (edit mode) and whether it is checked.
 */
public class BookItemHolder {

    private boolean checkable;
    private boolean checked;

    public BookItemHolder(boolean checkable, boolean checked) {
        this.checkable = checkable;
        this.checked = checked;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
