/*
 * Runs the screen shown after finishing a book, built around a Book taken from the "data" extra;
 * without one it closes at once. applyTheme picks colours and the finished/ongoing badge from the
 * cartoon flag and write status. loadRecommendations fetches related items into a single-row grid,
 * hiding that section on empty results or failure. loadCoverBitmap loads the cover into a field
 * that onDestroy recycles. Clicks lead to book details, back to the shelf tab, to the community
 * web page, or simply close the screen.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.LogUtil;
import com.core.sdk.extra.task.ImageLoadTask;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.BookItemGridAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.http.resp.RespURLInfo;
import com.pelverix.model.Book;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.model.temp.SF;
import com.pelverix.service.SettingService;
import com.pelverix.task.LoadBookItemsTask;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.util.PathUtil;
import com.pelverix.net.ServerHost;

import java.util.List;

public class BookReCommendationActivity extends SupperActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

	@Override
	protected void initView() {
		super.initView();
		goBookReviewView=(TextView) findViewById(R.id.act_bk_rd_go_book_review);
		statusImage=(ImageView) findViewById(R.id.act_bk_rd_status);
		backLayout=(LinearLayout) findViewById(R.id.act_bk_rd_back_layout);
		goBfLayout=(LinearLayout) findViewById(R.id.act_bk_recomm_dation_go_bf);
		shareLayout=(LinearLayout) findViewById(R.id.act_bk_rd_share_layout);
		lookDescView=(TextView) findViewById(R.id.act_bk_rd_look_desc);
		dividerView=(TextView) findViewById(R.id.act_bk_rd_divider);
		gridView=(GridView) findViewById(R.id.act_bk_rd_grid);
		everyBodyLayout=(LinearLayout) findViewById(R.id.act_bk_rd_every_body_look_layout);
	}

	TextView goBookReviewView;
	ImageView statusImage;
	LinearLayout backLayout;
	LinearLayout shareLayout;
	LinearLayout goBfLayout;
	TextView lookDescView;
	TextView dividerView;
	GridView gridView;
	LinearLayout everyBodyLayout;
	/**
	 * Created in onCreate only after the book check passes, so it stays null when the screen
	 * closes early; onItemClick and onDestroy test for that.
	 */
	private BookItemGridAdapter adapter;
	Book bk = null;
	/**
	 * Set by the cover load task and recycled in onDestroy.
	 */
	private Bitmap coverBitmap = null;

	/**
	 * Carries no "data" extra, so onCreate finishes straight away; only newIntentWithBook yields a
	 * screen that stays open.
	 */
	public static Intent newIntent(Context context) {
		Intent intent = new Intent(context,
				BookReCommendationActivity.class);

		return intent;
	}
	
	public static Intent newIntentWithBook(Context context,Book bk) {
		Intent intent = new Intent(context,
				BookReCommendationActivity.class);
		intent.putExtra("data", bk);
		return intent;
	}

	@Override
	protected int getContentView() {
		return R.layout.act_bk_recomm_dation;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bk = (Book) getIntent().getSerializableExtra("data");
		// Finishing and returning here skips all listener, adapter and task setup.
		if (bk == null) {
			finish();
			return;
		}
		backLayout.setOnClickListener(this);
		applyTheme(bk);
	    adapter=new BookItemGridAdapter(this);
		gridView.setAdapter(adapter);
		loadRecommendations(bk);
		loadCoverBitmap();
		goBookReviewView.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		goBfLayout.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
		backLayout.post(new Runnable() {
			
			@Override
			public void run() {
			}
		});
	}
	
	/**
	 * 应用样式
	 * @param bk
	 */
	private void applyTheme(Book bk){
		// Reads the cartoon flag from the field rather than the parameter; in onCreate both are
		// the same Book.
		boolean cartoon=this.bk.isCartoonBook();
		int mainColor;
		if(cartoon){
			mainColor=getResources().getColor(R.color.col_dc6da0);
		}else{
			mainColor=getResources().getColor(R.color.col_529bff);
		}
		
		int imgRes=0;
		int wStatus=bk.getWritestatus();
		// Only status 0 or 102 gets the finished badge; any other value, unknown ones included,
		// gets the ongoing one.
		if(wStatus==0||wStatus==102){
			//完结
			if(cartoon){
				imgRes=R.drawable.ic_cartoon_finished;
			}else{
				imgRes=R.drawable.icon_read_complete_end;
			}
		}else{
			//连载中
			if(cartoon){
				imgRes=R.drawable.ic_cartoon_unfinished;
			}else{
				imgRes=R.drawable.icon_read_complete_wait;
			}
		}
		statusImage.setImageResource(imgRes);
		
		((ImageView) find(R.id.act_bk_rd_slogan)).setColorFilter(mainColor);
		
		TextView goReViewView=(TextView) find(R.id.act_bk_rd_go_book_review);
		goReViewView.setBackgroundResource(cartoon?R.drawable.sl_cartoon_recommend:R.drawable.sh_user_account_btn_bg);

	    find(R.id.act_bk_recomm_dation_go_bf_divider).setBackgroundColor(mainColor);
		
		ImageView btnImgView=(ImageView) find(R.id.act_bk_recomm_dation_go_bf_img);
		btnImgView.setColorFilter(mainColor);
		TextView btnTextView=(TextView) find(R.id.act_bk_recomm_dation_go_bf_text);
		btnTextView.setTextColor(mainColor);
		
	}
	
	
	private void hideNavigationBar(){
		// API 19 and up gets the immersive hide-navigation flags, 16 to 18 only hides navigation,
		// and 11 to 15 applies 0; below 11 nothing is set.
		int uiFlag = 0;
		try {
			if (Build.VERSION.SDK_INT >= 19) {
				uiFlag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
				uiFlag |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
				uiFlag |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
				uiFlag |= View.SYSTEM_UI_FLAG_IMMERSIVE;
			} else if (Build.VERSION.SDK_INT >= 16) {
				uiFlag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			}
			if (Build.VERSION.SDK_INT >= 11) {
				getWindow().getDecorView().setSystemUiVisibility(uiFlag);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Ignores taps while the grid has no items.
		if(adapter==null||adapter.getCount()==0){
			return;
		}
		BookItem item = (BookItem) adapter.getAdapterItem(position)
				.getData();
		if (item != null) {
			AnalyticsUtil.onEvent("Read_End_Click", "大家都在看");
			Intent intent = BookDetailsActivity.buildIntentWithTitle(this,
					item.getId(), item.getTitle(), getClass().getSimpleName());
			// Tags the detail launch with source code "024" through SF.
			SupperActivity.putSfExtra(SF.create("024"), intent);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		if(v==shareLayout){
		}else if(v==goBfLayout){
			AnalyticsUtil.onEvent("Read_End_Click", "返回书架");
			// Notifies the bookshelf fragment before switching MainActivity to tab 0, then closes
			// this screen.
			BaseEvent event = new BaseEvent(
					findLocation(BookShelfFragment.class),
					SettingService.EVENT_TYPE_62);
			SupperApplication.getDefaultMessageSender().sendEvent(event);
			startActivity(MainActivity.createIntentForTab(this, 0));
			finish();
		}else if(v==goBookReviewView){
			if(bk!=null){
				AnalyticsUtil.onEvent("Read_End_Click", "去书评广场");
				// The community URL is built from the server host and passed with the book id
				// through makeCheckTokenUrl before opening the web view.
				String downloadUrl =RespURLInfo.makeCheckTokenUrl(ServerHost.url("/client/community/home/"), bk.getBookID());
				startActivity(WebViewActivity.createIntent(this, bk.getBookTitle(), downloadUrl, false));
				finish();
			}
		}else if(v==backLayout){
			finish();
		}
	}

	private void loadRecommendations(Book bk) {
		if(bk==null){
			ToastUtil.show(this, "bk is null");
			return;
		}
		new LoadBookItemsTask(this,bk.getBookID()) {

			@Override
			protected void onSuccess(Object t) throws Exception {
				// Casts the result to a list and hands it to showBooks, which forwards it to the
				// base onSuccess before updating the views.
				List<BookItem> brks = (List<BookItem>) t;
				showBooks(brks);
			}
			
			protected void showBooks(List<BookItem> brks) throws Exception{
				super.onSuccess(brks);
				// A null or empty list hides the whole recommendation section, divider and caption
				// included.
				if (brks == null || brks.size() == 0) {
					everyBodyLayout.setVisibility(View.GONE);
					lookDescView.setVisibility(View.GONE);
					dividerView.setVisibility(View.GONE);
					return;
				}
				everyBodyLayout.setVisibility(View.VISIBLE);
				lookDescView.setVisibility(View.VISIBLE);
				dividerView.setVisibility(View.VISIBLE);
				
				// Width is sized so all items fit in one row, e.g. 4 items at density 2: item
				// 85dp=170px, spacing 15dp=30px, width 4*170+3*30 = 770px.
				int rWidth=brks.size();
				int hspace=5*3;
				int itemWidth=85;
				
				hspace=ScreenUtil.dip2px(getContext(), hspace);
				itemWidth=ScreenUtil.dip2px(getContext(), itemWidth);
				
				int gridWith=rWidth*itemWidth+(rWidth-1)*hspace;
				
		        LinearLayout.LayoutParams gridViewParams=new LinearLayout.LayoutParams(gridWith, LinearLayout.LayoutParams.MATCH_PARENT);
				gridView.setLayoutParams(gridViewParams);
				gridView.setColumnWidth(itemWidth);
		        gridView.setHorizontalSpacing(hspace);
		        gridView.setStretchMode(GridView.NO_STRETCH);
		        // One column per item, without stretching, keeps the grid to a single row of
		        // fixed-width cells.
		        gridView.setNumColumns(rWidth);
		        gridView.setHorizontalScrollBarEnabled(false);
				everyBodyLayout.setVisibility(View.VISIBLE);
		    	// Clears old items first so a repeated load does not duplicate entries.
		    	adapter.clearItems();
				for (BookItem temp : brks) {
					adapter.addItem(temp, null);
			    }
				adapter.notifyDataSetChanged();
			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				super.onException(e);
				lookDescView.setVisibility(View.GONE);
				dividerView.setVisibility(View.GONE);
				everyBodyLayout.setVisibility(View.GONE);
			}
		}.execute();
	}

	/**
	 * Skips null or already recycled bitmaps, so calling it twice does no harm.
	 */
	private void recycleBitmap(Bitmap b) {
		if (b != null && !b.isRecycled()) {
			b.recycle();
		}
	}
	
	private void loadCoverBitmap() {
		if (bk == null)
			return;
		
		// The cover is decoded at a target width of 120dp in pixels.
		int localWidth=ScreenUtil.dip2px(this, 120);
		
		String bkCoverUrl = null;
		// If getting the cover URL throws, it stays null and no load is started.
		try {
			bkCoverUrl = bk.getGenericBookCoverURL();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bkCoverUrl != null) {
			// The task is given both the remote URL and a local cache path derived from the book.
			String localCacheUrl = PathUtil.getCoverCachePath(bk);
				ImageLoadTask task = new ImageLoadTask(this, bkCoverUrl,
						localCacheUrl) {
					@Override
					protected void onSuccess(Bitmap result) throws Exception {
						// Only kept in the field so onDestroy can recycle it.
						coverBitmap = result;
					}
					
					@Override
					protected void onException(Exception e)
							throws RuntimeException {
						LogUtil.e(BookReCommendationActivity.this.tag, "Exception:",e);
					}
				};
				task.setImageWidth(localWidth);
				task.execute();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles the cover before tearing down the adapter; both checks allow for the
		// early-finish case.
		recycleBitmap(coverBitmap);
		if(adapter!=null)
		{
			adapter.destroy();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


}
