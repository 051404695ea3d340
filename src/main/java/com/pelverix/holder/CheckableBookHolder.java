package com.pelverix.holder;

/**
 * Search result row of a book: checked once the book has been added (to a book list or the shelf).
 */
public class CheckableBookHolder {

    private boolean checked;

    public CheckableBookHolder(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
