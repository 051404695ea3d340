package com.pelverix.model;

import com.pelverix.model.bookdetail.Land;
import com.pelverix.model.temp.SF;

/**
 * Where a push message, banner or card leads (LandUtil.dispatchLand): the land type, its parameters, and the source flag to record.
 */
public class MsgLandModel extends Land {
    private int from;
    private SF sf;

    /** Sets the source flag and returns this model, so a call can be chained. */
    public MsgLandModel setSf(SF sf) {
        this.sf = sf;
        return this;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public SF getSf() {
        return sf;
    }
}
