package com.pelverix.model;

import java.io.Serializable;

/**
 * Today's share task: whether its reward was taken.
 */
public class ShareInfo implements Serializable {
    private boolean finishedByTask;

    public boolean isFinishedByTask() {
        return finishedByTask;
    }

    public void setFinishedByTask(boolean finishedByTask) {
        this.finishedByTask = finishedByTask;
    }
}
