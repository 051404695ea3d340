/*
 * Pages through a list of fragments supplied by the caller. setFragments copies the given list
 * into the adapter's own list, and getItem and getCount read from that copy, so later changes to
 * the caller's list do not change the pages.
 */
package app.novel.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomeTabFragmentAdapter extends FragmentPagerAdapter{

    private List<Fragment> fragments = new ArrayList<>();

    public HomeTabFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setFragments(List<Fragment> fragments){
        this.fragments.clear();
        this.fragments.addAll(fragments);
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
