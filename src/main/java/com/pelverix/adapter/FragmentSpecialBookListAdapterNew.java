package com.pelverix.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelverix.fragment.SpecialBookListFragment;

/**
 * The four pages of the book-list square: 0 精选 (featured), 1 收藏 (most collected), 2 打赏 (most rewarded),
 * 3 最新 (newest); each a SpecialBookListFragment with argument "type" = the page index.
 */
public class FragmentSpecialBookListAdapterNew extends FragmentPagerAdapter {

    public static final String ARG_TYPE = "type";
    private static final int PAGES = 4;

    public FragmentSpecialBookListAdapterNew(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        SpecialBookListFragment f = new SpecialBookListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, position);
        f.setArguments(args);
        return f;
    }

    @Override
    public int getCount() {
        return PAGES;
    }
}
