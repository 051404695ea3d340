package com.pelverix.model;

import java.io.Serializable;

/**
 * Extra of a user-center row with a red "unread" point.
 */
public class TaskItemExtraInfo implements Serializable {
    private boolean showReadPoint;

    public boolean isShowReadPoint() {
        return showReadPoint;
    }

    public void setShowReadPoint(boolean showReadPoint) {
        this.showReadPoint = showReadPoint;
    }
}
