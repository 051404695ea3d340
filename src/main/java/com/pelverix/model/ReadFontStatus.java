package com.pelverix.model;

import java.io.Serializable;

/**
 * State of a font row: 0 not downloaded, 1 in use, 2 downloaded, 3 downloading (with progress in %).
 */
public class ReadFontStatus implements Serializable {
    private int stateUI;
    private int progress;

    public ReadFontStatus(int stateUI) {
        this.stateUI = stateUI;
    }

    public int getStateUI() {
        return stateUI;
    }

    public void setStateUI(int stateUI) {
        this.stateUI = stateUI;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
