package zsjh.wj.novel.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.core.sdk.ui.adapter.BaseTabPagerAdapter;

import java.util.List;

/**
 * The pages of the feed's top tabs (untitled: the tab page draws its own buttons).
 */
public class HomeFragmentAdapter extends BaseTabPagerAdapter {

    public HomeFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        for (Fragment f : fragments) {
            addPage(null, f);
        }
    }
}
