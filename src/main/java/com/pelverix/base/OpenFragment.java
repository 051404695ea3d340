/*
 * Base fragment that registers itself with MainActivity for tab-change callbacks once its view
 * exists, ignores tab selection by default and reports a fixed tab index.
 */
package com.pelverix.base;

import android.os.Bundle;
import android.view.View;

import com.pelverix.activity.MainActivity;

import java.io.Serializable;

/**
 * 在onViewCreated时注册到MainActivity，接收tab切换回调的Fragment基类
 */
public abstract class OpenFragment extends SuperFragment implements MainActivity.OnTabChangeListener,Serializable{

    private static final long serialVersionUID = 1L;

    @Override
    public void onTabSelected(int index) {}

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		MainActivity.addTabChangeListener(this);
	}
	
	@Override
	public final int getTabIndex(){
		// The method is final, so every subclass reports the same index 3.
		return 3;
	}

    
}
