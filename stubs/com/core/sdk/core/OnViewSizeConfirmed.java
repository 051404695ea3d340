// Replaces the in-house com.core.sdk framework: callback with a view's size once it is laid out.
package com.core.sdk.core;

import android.view.View;

public interface OnViewSizeConfirmed {

    void onViewSizeConfirmed(View view, int width, int height);
}
