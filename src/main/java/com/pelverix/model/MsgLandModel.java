package com.pelverix.model;

import com.pelverix.model.temp.SF;
import java.io.Serializable;

/**
 * Where a push message, banner or card leads (LandUtil.dispatchLand): the land type, its parameters, and the source flag to record.
 */
public class MsgLandModel implements Serializable {
    private int landType = -1;
    private int landType_help;
    private String param1;
    private String param2;
    private int paramCount;
    private int from;
    private SF sf;

    /** Sets the source flag and returns this model, so a call can be chained. */
    public MsgLandModel setSf(SF sf) {
        this.sf = sf;
        return this;
    }

    public int getLandType() {
        return landType;
    }

    public void setLandType(int landType) {
        this.landType = landType;
    }

    public int getLandType_help() {
        return landType_help;
    }

    public void setLandType_help(int landType_help) {
        this.landType_help = landType_help;
    }

    public String getParam1() {
        return param1;
    }

    public void setParam1(String param1) {
        this.param1 = param1;
    }

    public String getParam2() {
        return param2;
    }

    public void setParam2(String param2) {
        this.param2 = param2;
    }

    public int getParamCount() {
        return paramCount;
    }

    public void setParamCount(int paramCount) {
        this.paramCount = paramCount;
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
