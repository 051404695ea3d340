// Replaces the in-house com.core.sdk framework: a screen of tabbed fragment pages in a ViewPager.
package com.core.sdk.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.core.sdk.core.BaseActivity;
import com.core.sdk.ui.adapter.BaseTabPagerAdapter;

/**
 * Adds a ViewPager under the content, filled by the adapter that createPagerAdapter() returns
 * (none by default).
 */
public abstract class TabPagerAcitivty<V extends BaseTabPagerAdapter> extends BaseActivity {

    protected ViewPager mViewPager;
    protected V mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewPager = new ViewPager(this);
        mViewPager.setId(android.R.id.list);
        getGlobalView().addView(mViewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mPagerAdapter = createPagerAdapter();
        if (mPagerAdapter != null) {
            mViewPager.setAdapter(mPagerAdapter);
        }
    }

    protected V createPagerAdapter() {
        return null;
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public V getPagerAdapter() {
        return mPagerAdapter;
    }
}
