package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.core.sdk.core.ActionBarMenu;

public class BarHasSharedWebActivity extends WebViewActivity{

	/**
	 * This is the same as createIntent2 with a null share title.
	 */
	public static Intent createIntent3(Context context,String title,String url,boolean closeAfterLoadTitle){
		return createIntent2(context, title, url, closeAfterLoadTitle, null);
	}
	
	public static Intent createIntent2(Context context,String title,String url,boolean closeAfterLoadTitle,String shareTitle){
		Intent result = createIntent(context, title, url, closeAfterLoadTitle, shareTitle);
		// This retargets the intent built by WebViewActivity.createIntent at this subclass,
		// keeping its extras.
		result.setClass(context, BarHasSharedWebActivity.class);
		return result;
	}
	
	/**
	 * An empty override, so the parent's action bar setup is not applied.
	 */
	@Override
	protected void setupActionBarMenu(ActionBarMenu actionBarMenu) {
	}
	
	@Override
	public void finish() {
		super.finish();
		setResult(1);
	}
	
}
