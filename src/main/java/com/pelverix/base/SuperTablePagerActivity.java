/*
 * Base tab-pager activity that registers its global view with ChannelManager for its whole
 * lifetime. It styles the default action bar and reports the app start to the Umeng push agent.
 */
package com.pelverix.base;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.pelverix.util.ChannelManager;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.TabPagerAcitivty;
import com.core.sdk.ui.adapter.BaseTabPagerAdapter;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.umeng.message.PushAgent;

/**
 * 基础Activity
 *
 *
 */
public abstract class SuperTablePagerActivity<V extends BaseTabPagerAdapter> extends TabPagerAcitivty<V> {
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ChannelManager.getInstance().registerView(this.getGlobalView());
		setupActionBarMenu(getActionBarMenu(),this);
		PushAgent.getInstance(this).onAppStart();
	}

	/**
	 * Static and separate from SuperFragment's copy; 0 means the 10 dip padding has not been
	 * converted yet.
	 */
	private static int paddingDp=0;

	public static void setupActionBarMenu(ActionBarMenu actionBarMenu, Context context) {
		if (actionBarMenu != null) {
			// A menu icon of 0 or less gets the fixed back arrow with vertical padding; a positive
			// icon is left as it is.
			if(actionBarMenu.getIcon()<=0){
				final ImageView leftIconView=actionBarMenu.getIconView();
				if(leftIconView!=null) {
					leftIconView.setVisibility(View.VISIBLE);
					leftIconView.setImageResource(R.drawable.back_arrow_ffffff);
					if(paddingDp==0){
						paddingDp=ScreenUtil.dip2px(context, 10);
					}
					leftIconView.setPadding(0, paddingDp,0,paddingDp);
				}
			}
			//标题字体大小
			actionBarMenu.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					18);
			//返回按钮背景
			actionBarMenu.getLeftLayout().setBackgroundResource(
					R.drawable.sl_back_bg);
		}
	}

	@Override
	protected View inflateActionBarView() {
		return LayoutInflater.from(this).inflate(R.layout.layout_actionbar_new, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with the registration in onCreate, so the same global view is unregistered.
		ChannelManager.getInstance().unregisterView(this.getGlobalView());
	}
	
}
