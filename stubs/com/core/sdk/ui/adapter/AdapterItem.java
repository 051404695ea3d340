// Replaces the in-house com.core.sdk framework: one row of a list adapter, its data and its view state.
package com.core.sdk.ui.adapter;

public class AdapterItem<D, S> {

    private final D data;
    private final S state;

    public AdapterItem(D data, S state) {
        this.data = data;
        this.state = state;
    }

    public D getData() {
        return data;
    }

    public S getState() {
        return state;
    }
}
