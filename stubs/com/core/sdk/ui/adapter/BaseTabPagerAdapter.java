// Replaces the in-house com.core.sdk framework: a pager adapter of fragments, the type of TabPagerAcitivty's pages.
package com.core.sdk.ui.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public abstract class BaseTabPagerAdapter extends FragmentPagerAdapter {
    public BaseTabPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
