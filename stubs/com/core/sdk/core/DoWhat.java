// Replaces the in-house com.core.sdk framework: a job code that a BaseService runs on its worker thread.
package com.core.sdk.core;

public class DoWhat {

    private final int what;
    private Object data;

    public DoWhat(int what) {
        this.what = what;
    }

    public DoWhat(int what, Object data) {
        this.what = what;
        this.data = data;
    }

    public int getWhat() {
        return what;
    }

    public Object getData() {
        return data;
    }
}
