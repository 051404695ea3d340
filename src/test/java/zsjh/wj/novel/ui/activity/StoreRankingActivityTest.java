/*
 * Robolectric test that the male ranking tab of StoreRankingActivity lists each of the three male
 * rankings once. It finds the fragment whose arguments carry arg_gender "male", takes the
 * RankingAdapter of its ranking_sub_list, and waits until that adapter has three items before
 * comparing titles.
 */
package zsjh.wj.novel.ui.activity;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.pelverix.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import app.novel.ui.adapter.RankingAdapter;
import zsjh.wj.novel.R;

@RunWith(RobolectricTestRunner.class)
public class StoreRankingActivityTest {
    @Rule
    public final StandIn.Session standIn = new StandIn.Session(null);

    @Test
    public void eachMaleRankingShowsItsOwnTitle() throws Exception {
        StoreRankingActivity activity = Robolectric.buildActivity(StoreRankingActivity.class).setup().get();
        RankingAdapter male = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // If several fragments match, the adapter of the last one is used.
            if (f.getArguments() != null && "male".equals(f.getArguments().getString("arg_gender"))) {
                male = (RankingAdapter) ((RecyclerView) f.getView().findViewById(R.id.ranking_sub_list)).getAdapter();
            }
        }
        final RankingAdapter adapter = male;
        StandIn.idleUntil(() -> adapter.getItemCount() >= 3, 50, 100, 1000);
        Set<String> titles = new TreeSet<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            titles.add(adapter.getItem(i).getTitle());
        }
        assertEquals(new TreeSet<>(Arrays.asList("男生好评榜", "男生热搜榜", "男生新书榜")), titles);
        // The set hides duplicates, so this count check adds that no title appears twice. Four
        // items with one repeated title would pass the set check and fail here.
        assertEquals(3, adapter.getItemCount());
    }
}
