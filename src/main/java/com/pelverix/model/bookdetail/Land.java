/*
 * Holds a destination as a type code plus two string parameters and a count. Each has a getter and
 * a setter, so callers and subclasses can fill it step by step.
 */
package com.pelverix.model.bookdetail;

import java.io.Serializable;

/**
 * Where a discover entry leads; copied into a MsgLandModel to dispatch. MsgLandModel extends it.
 */
public class Land implements Serializable {
    /**
     * Starts at -1 rather than 0, so a Land whose type was never set can be told apart from one
     * set to 0.
     */
    private int landType = -1;
    private int landType_help;
    private String param1;
    private String param2;
    private int paramCount;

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
}
