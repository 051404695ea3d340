/*
 * Shows the user's own book reviews in two tabs, published and replied, paged by a ViewPager.
 * onCreate calls setupCommentTabPager once. That method sets a FragmentBookClubMyCommentAdapter on
 * the pager and binds the indicator to it with the two tab titles.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.adapter.FragmentBookClubMyCommentAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.widget.ViewPagerIndicator;

import java.util.Arrays;
import java.util.List;

/**
 * 我的书评
 */
public class BookClubMyCommentActivity extends SupperActivity {
    ViewPagerIndicator indicator;
    ViewPager viewPager;

    @Override
    protected void initView() {
        super.initView();
        // Uses the view ids of the act_book_club_special layout that getContentView returns.
        indicator = (ViewPagerIndicator) findViewById(R.id.act_act_book_club_special_indicator);
        viewPager = (ViewPager) findViewById(R.id.act_book_club_special_viewPager);
    }

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, BookClubMyCommentActivity.class);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_club_special;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("我的书评");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupCommentTabPager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SupperActivity.onResume already counts the page (TCAgent.onPageStart).
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void setupCommentTabPager() {
        // The titles label the tabs in this order, so index 0 is "发布的书评" and index 1 is "回复的书评".
        List<String> titles = Arrays.asList("发布的书评", "回复的书评");

        FragmentBookClubMyCommentAdapter adapter = new FragmentBookClubMyCommentAdapter(getSupportFragmentManager());

        viewPager.setAdapter(adapter);

        indicator.setTabTitles(titles);

        // The indicator is bound after the adapter and titles are set, and it opens on tab 0.
        indicator.setViewPager(viewPager, 0);
    }
}
