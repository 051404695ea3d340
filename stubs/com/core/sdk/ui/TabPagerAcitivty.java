// Replaces the in-house com.core.sdk framework: the base of a screen of tabbed pages (no screen of the app extends it).
package com.core.sdk.ui;

import com.core.sdk.core.BaseActivity;
import com.core.sdk.ui.adapter.BaseTabPagerAdapter;

public abstract class TabPagerAcitivty<V extends BaseTabPagerAdapter> extends BaseActivity {
}
