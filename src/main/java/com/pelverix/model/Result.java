package com.pelverix.model;

import java.io.Serializable;

/**
 * The envelope of every server reply: status ("1" ok), message, the data, the server time (ms) and the API version.
 */
public class Result<T> implements Serializable {
    private String status;
    private String msg;
    private T returnJSON;
    private long systemTime;
    private String ver;

    public String getMessage() {
        return msg;
    }

    public void setMessage(String msg) {
        this.msg = msg;
    }

    /** True when the server did what was asked (status "1"). */
    public boolean isSuccess() {
        return "1".equals(status);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public T getReturnJSON() {
        return returnJSON;
    }

    public void setReturnJSON(T returnJSON) {
        this.returnJSON = returnJSON;
    }

    public long getSystemTime() {
        return systemTime;
    }

    public void setSystemTime(long systemTime) {
        this.systemTime = systemTime;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
}
