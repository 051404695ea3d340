/*
 * Hosts the book-list section as four swipeable pages with a tab indicator and an action-bar add
 * button. Each page selection is logged to analytics under a tab name. The add button sends
 * temporary users to login and everyone else to the screen for creating a new list.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.adapter.FragmentSpecialBookListAdapterNew;
import com.pelverix.base.SupperActivity;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.widget.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SpecialBookListActivity extends SupperActivity{
    
    ViewPager viewPager;
    
    ViewPagerIndicator indicator;
    
    @Override
    protected void initViews(){
        super.initViews();
        indicator = (ViewPagerIndicator) findViewById(R.id.act_act_book_club_special_indicator);
        viewPager = (ViewPager) findViewById(R.id.act_book_club_special_viewPager);
    }
    
    public static Intent createIntent(Context context){
        Intent intent = new Intent(context, SpecialBookListActivity.class);
        return intent;
    }

    @Override
    protected int getContentView(){
        return R.layout.act_book_club_special;
    }

    @Override
    protected void onCreate(Bundle arg0){
        super.onCreate(arg0);
        
        // A limit of 3 with four pages keeps every page in memory, so switching tabs does not
        // rebuild them.
        viewPager.setOffscreenPageLimit(3);
        
        viewPager.setAdapter(new FragmentSpecialBookListAdapterNew(getSupportFragmentManager()));
        
        indicator.setIndicatorWidth(-1);
        // The order of these titles must match the page order of the adapter and the cases in
        // onPageSelected.
        indicator.setTabTitles(Arrays.asList("精选", "收藏", "打赏", "最新"));
        indicator.setViewPager(viewPager, 0);
        
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageSelected(int arg0){
                // Only the four known indexes are logged; any other index is ignored.
                switch (arg0) {
				case 0:
					reportBookTabClick("精选");
					break;
				case 1:
					reportBookTabClick("收藏");
					break;
				case 2:
					reportBookTabClick("打赏");
					break;
				case 3:
					reportBookTabClick("最新");
					break;
				default:
					break;
				}
            }
            
            @Override
            public void onPageScrolled(int arg0,float arg1,int arg2){
                
            }
            
            @Override
            public void onPageScrollStateChanged(int arg0){
                
            }
        });
        
    }
    
    /**
     * Logs under the "Book_Detail_Click" event with the tab name stored under the key
     * "BookList_Tab"; empty names are skipped.
     */
    private void reportBookTabClick(final String name) {
		if (StringUtil.isNotEmpty(name)) {
			HashMap<String,String> map = new HashMap<String,String>();
			map.put("BookList_Tab", name);
			AnalyticsUtil.onEvent(SpecialBookListActivity.this, "Book_Detail_Click", map);
		}
	}
    
    @Override
    protected ActionBarMenu onActionBarCreate(){
        // Adds a single clickable add icon, so every action-bar click below is treated as a
        // request to create a list.
        ActionBarMenu menu = new ActionBarMenu("书单");
        ActionBarMenu.ItemView v = new ActionBarMenu.ItemView(createTitleIcon(this, R.drawable.ic_add_cross));
        v.setClickable(true);
        List<ActionBarMenu.ItemView> temp = new ArrayList<ActionBarMenu.ItemView>();
        temp.add(v);
        menu.setItems(temp);
        return menu;
    }
    
    @Override
    public void onActionBarClick(View itemView){
        // Temporary users must log in before they can create a list, and that path is not logged.
        if (isTempUser()) {
			startActivity(LoginActivityNew.getLaunchIntent(SpecialBookListActivity.this));
        } else{
            startActivity(SpecialBookNewActivity.createIntent(this));
            HashMap<String,String> map = new HashMap<String,String>();
            map.put("BookList_Found_Click", "书单列表");
            AnalyticsUtil.onEvent(SpecialBookListActivity.this, "BookList_Found_Click", map);
        }
    }
}
