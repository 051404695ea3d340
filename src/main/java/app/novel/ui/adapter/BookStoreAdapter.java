/*
 * Fragment pager adapter on the given FragmentManager that reports a page count of zero and
 * returns no fragment from getItem, so it supplies no pages.
 */
package app.novel.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class BookStoreAdapter extends FragmentPagerAdapter{
    public BookStoreAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return 0;
    }
}
