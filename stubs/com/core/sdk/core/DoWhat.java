// Replaces the in-house com.core.sdk framework: a job code that a BaseService runs on its worker thread.
package com.core.sdk.core;

public class DoWhat {

    private final int what;

    public DoWhat(int what) {
        this.what = what;
    }

    public int getWhat() {
        return what;
    }
}
