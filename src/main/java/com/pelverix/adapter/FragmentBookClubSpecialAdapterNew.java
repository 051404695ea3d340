/*
 * Builds one comment-list page per sort order in the constructor and hands the same instances out
 * by position, so page i shows orders[i]. The page count is the number of orders, and the screen
 * can reach the built fragments through getFragments.
 */
package com.pelverix.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelverix.fragment.BookClubCommentFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the book club: one BookClubCommentFragment per sort order (argument "order"), in the order given.
 */
public class FragmentBookClubSpecialAdapterNew extends FragmentPagerAdapter {

    public static final String ARG_ORDER = "order";

    private final List<BookClubCommentFragment> fragments = new ArrayList<BookClubCommentFragment>();

    /**
     * A null array gives an adapter with zero pages instead of failing; a duplicate order gives a
     * separate page with the same argument.
     */
    public FragmentBookClubSpecialAdapterNew(FragmentManager fm, int[] orders) {
        super(fm);
        if (orders != null) {
            for (int order : orders) {
                BookClubCommentFragment f = new BookClubCommentFragment();
                Bundle args = new Bundle();
                args.putInt(ARG_ORDER, order);
                f.setArguments(args);
                fragments.add(f);
            }
        }
    }

    /**
     * Returns the live list, so changes made to it change what getItem and getCount report.
     */
    public List<BookClubCommentFragment> getFragments() {
        return fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
