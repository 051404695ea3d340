// Replaces the in-house com.core.sdk framework: one row of a list adapter, its data and its view state.
package com.core.sdk.ui.adapter;

public class AdapterItem<D, S> {

    private D data;
    private S state;

    public AdapterItem(D data, S state) {
        this.data = data;
        this.state = state;
    }

    public D getData() {
        return data;
    }

    public void setData(D data) {
        this.data = data;
    }

    public S getState() {
        return state;
    }

    public void setState(S state) {
        this.state = state;
    }
}
