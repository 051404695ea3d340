package com.pelverix.holder;

/**
 * State of a bookshelf cell: whether the shelf is in edit mode and whether the cell is checked for a batch action.
 */
public class ShelfItemState {

    private boolean editable;
    private boolean checked;

    public ShelfItemState(boolean editable, boolean checked) {
        this.editable = editable;
        this.checked = checked;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
