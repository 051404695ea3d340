// Replaces the in-house com.core.sdk framework: the drawer whose menu lies over the content (see MenuDrawer).
package com.core.sdk.ui.menu;

import android.content.Context;
import android.util.AttributeSet;

public class OverlayDrawer extends MenuDrawer {

    public OverlayDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
