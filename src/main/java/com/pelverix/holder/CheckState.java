package com.pelverix.holder;

/**
 * State of a checkable list row (pay type, hobby, batch-buy count): checked, and whether the row shows the VIP discount mark.
 */
public class CheckState {

    private boolean checked;
    private boolean showVipOff;

    public CheckState() {
    }

    public CheckState(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isShowVipOff() {
        return showVipOff;
    }

    public void setShowVipOff(boolean showVipOff) {
        this.showVipOff = showVipOff;
    }
}
