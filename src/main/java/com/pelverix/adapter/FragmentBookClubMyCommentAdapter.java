package com.pelverix.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelverix.fragment.BookClubCommentFragment;
import com.pelverix.fragment.BookClubMyReplayFragmentNew;

/**
 * The two pages of "my book reviews": 0 the reviews the user published (BookClubCommentFragment with argument
 * "mine" = true), 1 the reviews the user replied to (BookClubMyReplayFragmentNew).
 */
public class FragmentBookClubMyCommentAdapter extends FragmentPagerAdapter {

    public static final String ARG_MINE = "mine";

    public FragmentBookClubMyCommentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            BookClubCommentFragment f = new BookClubCommentFragment();
            Bundle args = new Bundle();
            args.putBoolean(ARG_MINE, true);
            f.setArguments(args);
            return f;
        }
        return new BookClubMyReplayFragmentNew();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
