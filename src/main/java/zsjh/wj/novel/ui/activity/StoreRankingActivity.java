/*
 * Builds a three-page ViewPager of ranking fragments, one per entry of GENDERS, and keeps the man,
 * woman and other controls in step with the current page. Taps and swipes both go through
 * showPage, which moves the pager and restyles the controls. The pager's page-change listener
 * calls showPage again with the page it just reached.
 */
package zsjh.wj.novel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.novel.ui.adapter.TabFragmentAdapter;
import butterknife.BindView;
import zsjh.wj.novel.R;
import zsjh.wj.novel.ui.base.BaseActivity;
import zsjh.wj.novel.ui.fragment.RankingSubFragment;
import zsjh.wj.novel.widget.refresh.MyRefreshLayout;

/**
 * The rankings of the store: a pager of ranking lists for male readers, female readers and the
 * other rankings, switched by the two gender tabs and the "other" button.
 */
public class StoreRankingActivity extends BaseActivity {
    /**
     * Order is page order: indices 0, 1 and 2 are the pages for which showPage highlights the man
     * tab, the woman tab and the other button.
     */
    private static final String[] GENDERS = {"male", "female", "other"};

    @BindView(R.id.ranking_left)
    ImageView mBackImg;
    @BindView(R.id.ranking_pop)
    TextView mTopBtnTv;
    @BindView(R.id.ranking_sex_ll)
    LinearLayout mSexLl;
    @BindView(R.id.ranking_man_tv)
    TextView mManTv;
    @BindView(R.id.ranking_woman_tv)
    TextView mWomanTv;
    @BindView(R.id.ranking_content_rg)
    RadioGroup mRadioGroup;
    @BindView(R.id.ranking_other_rb)
    RadioButton mOtherRb;
    @BindView(R.id.ranking_others_rg)
    RadioGroup mOtherRg;
    @BindView(R.id.rank_left_btns)
    RecyclerView mRankBtns;
    @BindView(R.id.ranking_refresh)
    MyRefreshLayout myRefreshLayout;
    @BindView(R.id.ranking_content_list)
    RecyclerView mContentList;
    @BindView(R.id.ranking_viewpager)
    ViewPager mVp;

    public static void start(Context context) {
        context.startActivity(new Intent(context, StoreRankingActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_store_ranking;
    }

    @Override
    protected void initView() {
        // the lists live in the pager's pages; the single-list views of this layout stay hidden
        mRankBtns.setVisibility(View.GONE);
        mContentList.setVisibility(View.GONE);
        myRefreshLayout.setVisibility(View.GONE);
        mTopBtnTv.setText("排行榜");
        List<Fragment> pages = new ArrayList<>();
        for (String gender : GENDERS) {
            pages.add(RankingSubFragment.newInstance(gender));
        }
        TabFragmentAdapter adapter = new TabFragmentAdapter(getSupportFragmentManager());
        adapter.setFragments(pages);
        mVp.setAdapter(adapter);
        // With three pages, a limit of 3 keeps every page alive, so switching back does not
        // rebuild a fragment.
        mVp.setOffscreenPageLimit(GENDERS.length);
        // BaseActivity calls initViews before setListeners, so this first call runs before the
        // page listener exists.
        showPage(0);
    }

    private void showPage(int page) {
        // When page is already current, as on the call coming back from onPageSelected, ViewPager
        // does not select it again, so the two calls do not loop.
        mVp.setCurrentItem(page);
        // Only the tab matching page gets the highlight color and the other turns dark gray; for
        // example, page 1 leaves man gray and woman highlighted.
        mManTv.setTextColor(page == 0 ? Color.parseColor("#FF1E88E5") : Color.DKGRAY);
        mWomanTv.setTextColor(page == 1 ? Color.parseColor("#FF1E88E5") : Color.DKGRAY);
        // setChecked from code does not fire the button's OnClickListener, so this line does not
        // call showPage back.
        mOtherRb.setChecked(page == 2);
    }

    @Override
    protected void initListener() {
        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mManTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(0);
            }
        });
        mWomanTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(1);
            }
        });
        mOtherRb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(2);
            }
        });
        // Swipes reach the controls through here; taps call showPage directly and also pass
        // through this listener when the page changes.
        mVp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
    }
}
