// Replaces the in-house com.core.sdk framework: told when the state of an adapter row changes.
package com.core.sdk.ui.adapter;

import android.view.View;

public interface OnAdapterItemStateChangeListener<D, S> {

    void onStateChanged(AdapterItem<D, S> item, View view, int... params);
}
