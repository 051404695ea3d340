/*
 * Shows a one-choice settings list in which the Intent action picks both the action bar title and
 * the option set: page animations, screen-protection times, or speakers read from a string array
 * resource. Callers get a matching Intent from one of the three static factories, because the
 * action strings are private, and start it for a result. onCreate builds the adapter after the
 * resources are read, and a row tap returns that row's UserCenterItemLine under the "data" extra
 * with RESULT_OK, then closes the screen.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.pelverix.R;
import com.pelverix.adapter.DirectoryListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.UserCenterItemLine;

public class SettingForAnimationAndTimeActivity extends SupperActivity implements AdapterView.OnItemClickListener{

	/**
	 * Private action keys, compared with equals in onActionBarCreate and buildSettingItems; an
	 * Intent carrying any other action gets an empty title and an empty list.
	 */
	private static final String ACTION_ANIMATION="ACTION_ANIMATION";
	private static final String ACTION_SPEAKER_LIST="ACTION_SPEAKER_LIST";
	private static final String ACTION_SCREEN_PROTECTED_TIME="ACTION_SCREEN_PROTECTED_TIME";
	
	/**
	 * Public type tags stored in every item of the matching list, so a caller reading the returned
	 * item can tell which list it came from.
	 */
	public final static int ANIMATION_TYPE=1;
	public final static int PROTECTED_TIME_TYPE=2;
	public final static int SPEAKER_TYPE=3;
	
	PullToRefreshListView listView;
	DirectoryListAdapter adapter=null;
	
	private String[] voicerCloudEntries = null; 

	@Override
	protected void initView() {
		super.initView();
		listView = (PullToRefreshListView) findViewById(R.id.act_font_style_list_lv);
	}
	
	public static Intent createAnimationIntent(Context ctx)
	{
		Intent intent=new Intent(ctx, SettingForAnimationAndTimeActivity.class);
		intent.setAction(ACTION_ANIMATION);
		return intent;
	}
	
	public static Intent createScreenProtectedTimeIntent(Context ctx)
	{
		Intent intent=new Intent(ctx, SettingForAnimationAndTimeActivity.class);
		intent.setAction(ACTION_SCREEN_PROTECTED_TIME);
		return intent;
	}
	
	
	@Override
	protected int getContentView() {
		return R.layout.act_font_style;
	}

	@Override
	protected ActionBarMenu onActionBarCreate() {
		String title="";
		if(ACTION_ANIMATION.equals(getIntent().getAction())){
			title="选择翻页动画";
		}else if(ACTION_SCREEN_PROTECTED_TIME.equals(getIntent().getAction())){
			title="选择屏幕保护时间";
		}else if(ACTION_SPEAKER_LIST.equals(getIntent().getAction())){
			title="选择发音人";
		}
		return new ActionBarMenu(title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded before buildSettingItems, whose speaker branch loops over this array; moving it
		// later would throw a NullPointerException for the speaker list.
		voicerCloudEntries = getResources().getStringArray(R.array.voicer_cloud_entries);  
		buildSettingItems();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Creates a new adapter on each call and fills it for the current action only; the first
	 * constructor argument is the value carried back to the caller.
	 */
	private void buildSettingItems()
	{
		adapter = new DirectoryListAdapter(this);
		if(ACTION_ANIMATION.equals(getIntent().getAction())){
			adapter.addItem(new UserCenterItemLine(2,"3D", ANIMATION_TYPE, false), null);
			adapter.addItem(new UserCenterItemLine(4,"左右平移", ANIMATION_TYPE, false), null);
			adapter.addItem(new UserCenterItemLine(3,"左右滑动", ANIMATION_TYPE, false), null);
			adapter.addItem(new UserCenterItemLine(10,"无动画", ANIMATION_TYPE, false), null);
		}else if(ACTION_SCREEN_PROTECTED_TIME.equals(getIntent().getAction())){
			// The first argument equals the number of minutes in each label, for example 5 for the
			// second row.
			adapter.addItem(new UserCenterItemLine(2,"2分钟", PROTECTED_TIME_TYPE, false), null);
			adapter.addItem(new UserCenterItemLine(5,"5分钟", PROTECTED_TIME_TYPE, false), null);
			adapter.addItem(new UserCenterItemLine(10,"10分钟", PROTECTED_TIME_TYPE, false), null);
		}else if(ACTION_SPEAKER_LIST.equals(getIntent().getAction())){
			// Speaker items use the array index as their value, so entry i comes back as i.
			for(int i = 0; i < voicerCloudEntries.length; i++){
				adapter.addItem(new UserCenterItemLine(i, voicerCloudEntries[i], SPEAKER_TYPE, false), null);
			}
		}
	}
	
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Turns the list position into an adapter index by skipping header rows; with one header,
		// a tap at position 1 selects item 0.
		int selectIndex=position-listView.getHeaderViewsCount();
		
		UserCenterItemLine itemLine=(UserCenterItemLine) adapter.getItem(selectIndex).getData();
		Intent intent=new Intent();
		intent.putExtra("data", itemLine);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	public static Intent createSpeakerListIntent(Context ctx) {
		Intent intent =new Intent(ctx, SettingForAnimationAndTimeActivity.class);
		intent.setAction(ACTION_SPEAKER_LIST);
		return intent;
	}
	
}
