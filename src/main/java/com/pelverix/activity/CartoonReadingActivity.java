/*
 * Hosts the comic reader. It takes the book from the launching intent and lays out a
 * CartoonReaderView as a vertical or horizontal page list. It then loads a CartoonReadHelper
 * through LoadReadHelperTask and fills the adapter with page items (Cartoon) and chapter entries
 * (OnLineChapterInfo). Scroll and seek-bar events update shared position fields, and those fields
 * drive the progress bar, the status line, chapter preloading in both directions, the end-of-book
 * footer and the saved read position. Chapter and whole-book purchases, VIP opening, shelf
 * membership on exit, reading-time statistics and batch download progress run through background
 * tasks and callbacks that report back into the same adapter and counters.
 */
package com.pelverix.activity;

import android.accounts.OperationCanceledException;
import android.animation.Animator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.UITask;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.dialog.ProxyOnDismissListener;
import com.core.sdk.task.IWatcherCallback;
import com.core.sdk.task.Task;
import com.core.sdk.task.TaskService;
import com.core.sdk.task.TaskType;
import com.core.sdk.ui.menu.MenuDrawer;
import com.core.sdk.ui.menu.OverlayDrawer;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.ExceptionUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.BookItemAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.cartoon.CartoonLayoutManager;
import com.pelverix.cartoon.CartoonPageAdapter;
import com.pelverix.cartoon.CartoonReaderView;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.old.CartoonReadHelper;
import com.pelverix.core.signlebuy.BuyCallback;
import com.pelverix.enums.BookDBStatus;
import com.pelverix.enums.LastBuyType;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.exception.NetworkInvalableException;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.fragment.CartoonMenuFragment;
import com.pelverix.model.AppContast;
import com.pelverix.model.Book;
import com.pelverix.model.BookClub;
import com.pelverix.model.Cartoon;
import com.pelverix.model.OnLineBuyResult;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.PayDescInfo;
import com.pelverix.model.ReadLog;
import com.pelverix.model.ReadTimeItem;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.service.SettingService;
import com.pelverix.task.AddToShelfTask;
import com.pelverix.task.BookExistsChecker;
import com.pelverix.task.CheckVipTask;
import com.pelverix.task.LoadBookItemsTask;
import com.pelverix.task.LoadBookShelfTask;
import com.pelverix.task.LoadChapterListTask;
import com.pelverix.task.LoadReadHelperTask;
import com.pelverix.task.LoadTokenTask;
import com.pelverix.task.LoadUserBuyTask;
import com.pelverix.task.online.BuyOnlineChapterTask;
import com.pelverix.task.online.ChapterStatusCodes;
import com.pelverix.task.online.LoadOnlineChaptersTask;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.util.AnimationUtil;
import com.pelverix.util.PathUtil;
import com.pelverix.util.ScreenBrightnessUtil;
import com.pelverix.util.UserUtil;
import com.pelverix.widget.BatteryView;
import com.pelverix.widget.ReloadCartoonView;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Serves as the seek-bar listener for both the chapter progress bar and the brightness bar, as the
 * download task watcher, and as the buy callback for chapter entries in the list.
 */
public class CartoonReadingActivity extends R2cActivity implements
                SeekBar.OnSeekBarChangeListener, IWatcherCallback, BuyCallback
{
	
	/**
	 * Bundle key holding how many adapter items lay past the last visible one when a forward
	 * preload started; CallBackForLoadMore reads it to decide whether to show the loading
	 * animation.
	 */
	private final String lastOffsetKey = "to_last_offset";
	
	/**
	 * Static, so the mode outlives an instance and can be read through isLandscapeMode(); it is
	 * reloaded from UserUtil on every setup. When it is true, applyRequestedOrientation asks for
	 * portrait, and only then are horizontal paging and the guide overlays offered.
	 */
	private static boolean isLandscape = true;
	
	/**
	 * Whether pages currently scroll vertically; it follows isVerticalRead, but setupReader and
	 * toggleReadMode force it to true for books where showBuyView() holds.
	 */
	private static boolean isVerticalScroll = true;
	
	/**
	 * The user's chosen paging direction, which toggleReadMode persists through
	 * UserUtil.setVerticalRead.
	 */
	private static boolean isVerticalRead = true;
	
	/**
	 * Forward preloading starts when this many or fewer items remain between the last visible item
	 * and the adapter's end; after a seek-bar drag it must be strictly fewer.
	 */
	private final int preloadThreshold = 5;
	
	
	/**
	 * Opens the reader at the stored position; no book_index extra is added.
	 */
	public static Intent createIntent(Context cxt, Book book)
	{
		return createIntentAtIndex(cxt, book, -1);
	}
	
	/**
	 * An index of zero or more is stored as book_index; saveReadPosition later reads it back, with
	 * -1 as the default, and hands it to BookShelfFragment.sendBookIndexEvent.
	 */
	public static Intent createIntentAtIndex(Context cxt, Book book, int index)
	{
		Intent intent = new Intent(cxt, CartoonReadingActivity.class);
		intent.putExtra("book", book);
		if (index >= 0)
		{
			intent.putExtra("book_index", index);
		}
		return intent;
	}
	
	/**
	 * The start chapter ID is used only on a load that gets no ReadRecord, which is the first
	 * load.
	 */
	public static Intent createIntentFromChapter(Context cxt, Book book, String chapterID)
	{
		Intent intent = new Intent(cxt, CartoonReadingActivity.class);
		intent.putExtra("book", book);
		intent.putExtra("start_chapter_id", chapterID);
		return intent;
	}
	
	@Override
	protected int getContentView()
	{
		return R.layout.act_cartoon_reading;
	}
	
	
	private final int invalidIndex = -1;
	
	/**
	 * Returning false leaves orientation to applyRequestedOrientation, which sets it from the
	 * stored preference.
	 */
	@Override
	protected boolean shouldForcePortrait()
	{
		return false;
	}
	
	public static boolean isLandscapeMode()
	{
		return isLandscape;
	}
	
	public static boolean isVerticalScrollMode()
	{
		return isVerticalScroll;
	}
	
	@Override
	protected int getStatusBarColorOverride()
	{
		return 0xFF191919;
	}
	
	/**
	 * Codes passed as the from argument of the chapter loaders. stateTwo marks loads started by
	 * scrolling or seeking; these carry the offset bundle and leave the view in place. With
	 * stateOne, the loaders call refreshBootomComplete when nothing gets fetched. stateThree is
	 * also the message code that fades out the orientation hint.
	 */
	private final int stateOne=1;
	
	private final int stateTwo=2;
	
	private final int stateThree=3;
	
	/**
	 * Guide overlays, each shown until its UserUtil flag records a tap on it.
	 */
	View guideLayout;
	
	View guideStripLayout;
	
	View guideTopLayout;
	
	/**
	 * Orientation hint overlay: showOrientationHint fades it in and message stateThree fades it
	 * out.
	 */
	View oriLayout;
	
	View rollOriHorView;
	
	View rollOriVerticalView;
	
	/**
	 * Loading indicator used instead of a dialog; its drawable must be an AnimationDrawable,
	 * because showProgressDialog and closeProgressDialog cast it to one.
	 */
	ImageView loadingAnimView;

	/*读书模式 上下*/
	CheckBox readModeCheckBox;

	/*横屏模式跳转，来回翻转*/
	CheckBox orientationCheckBox;

	ImageView nightImageView;
	
	View downloadLayout;
	TextView downloadProgressText;
	
	OverlayDrawer menuDrawer;
	volatile Book book = null;
	View contentBackView;
	TextView titleView;
	CartoonReaderView readerView;
	View dirView;
	View lightView;
	LinearLayout readModeLayout;
	View orientationView;
	View moreView;
	View commentView;
	
	View bottomChangeChapterView;
	View chapterPreView;
	View chapterNextView;
	SeekBar chapterProgressBar;

	
	View changeLightView;
	View reduceLightView;
	View plusLightView;
	SeekBar lightProgressBar;
	
	
	BatteryView batteryView;
	TextView netModeText;
	View netModeLayout;
	TextView currTimeText;
	TextView currChapterText;

	TextView progressIndexText;
	View progressChapterLayout;
	
	/**
	 * Overlay whose alpha dims the pages. The brightness bar changes this alpha, not the screen
	 * brightness: alpha is 0.5 at progress 0 and falls as progress rises.
	 */
	View coverPanel;
	
	/**
	 * Set only when a LoadReadHelperTask succeeds, or when its failure handler falls back to the
	 * task's own helper; many methods check it for null before doing anything.
	 */
	private CartoonReadHelper readHelper;
	private CartoonLayoutManager layoutManager;
	private CartoonPageAdapter adapter;
	private CartoonMenuFragment menuFragment;
	
	/**
	 * Loaded lazily by loadAnimations and reused on every menu toggle.
	 */
	private Animation slideUpEnterAnim;
	private Animation slideUpExitAnim;
	private Animation slideDownEnterAnim;
	private Animation slideDownExitAnim;

	/**
	 * Success callback from the task watcher, forwarded to onDownloadSuccess, which expects the
	 * result to be the downloaded OnLineChapterInfo.
	 */
	@Override
	public void onSuccess(String taskId, Object t)
	{
		onDownloadSuccess(taskId, (OnLineChapterInfo) t);
	}
	
	/**
	 * Resets viewsBound so that bindListeners attaches listeners and registers the battery
	 * receiver for this instance. Any exception during setup finishes the activity instead of
	 * leaving a partly built reader.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		viewsBound = false;

		hideGuideTip();
		try
		{
			handleUnionPayResult(null);
		}catch (Exception e){
			e.printStackTrace();
			finish();
		}
	}

	/*隐藏引导条*/
	private void hideGuideTip(){
		// Routes taps on the guide and hint overlays to onClick, which dismisses them; the views
		// must already have been found by initView.
		guideLayout.setOnClickListener(this);
		guideStripLayout.setOnClickListener(this);
		oriLayout.setOnClickListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		
		// Cleared so that checkBookInShelf runs again for the book that arrives with the new
		// intent.
		bookStatusChecked = 0;
		
		try
		{
			handleUnionPayResult(intent);
		}catch (Exception e){
			e.printStackTrace();
			finish();
		}
		
	}

	/**
	 * Shared setup for onCreate, which passes null and so uses getIntent(), and onNewIntent, whose
	 * intent also replaces the activity's intent. Orientation preferences are reloaded first. If
	 * applyRequestedOrientation has to request a different orientation, it returns true and
	 * nothing else runs in this pass. Without a book extra, nothing is set up.
	 */
	private void handleUnionPayResult(Intent ints){

		isVerticalRead = UserUtil.isVerticalRead();
		isLandscape = UserUtil.isLandscape();

		boolean result = applyRequestedOrientation();
		if(result == false) {

			boolean createFlag = false;

			Intent intent = null;
			if(ints == null) {
				intent = getIntent();
			}else{
				createFlag = true;
				intent = ints;
			}

			Book b = (Book) intent.getSerializableExtra("book");

			if(b != null) {
				this.book = b;

				if(createFlag) {
					setIntent(intent);
				}


				// The scroll direction starts from the stored reading direction; setupReader may
				// override it.
				isVerticalScroll = isVerticalRead;

				if (AnalyticsUtil.supportsStatusBarColor())
				{
					getWindow().setStatusBarColor(Color.parseColor("#E6000000"));
				}

				enableFullscreen();

				// Posted, so the full-screen flags are applied again after this setup has
				// returned.
				readerView.post(new Runnable()
				{
					@Override
					public void run()
					{
						setFullScreenFlags();
					}
				});

				/*屏幕亮度-切换背景透明度的方式*/
				float brightness = UserUtil.getCoverAlpha();
				coverPanel.setAlpha(brightness);
				// Inverse of the mapping in onProgressChanged, where alpha = 0.5 - 0.005 *
				// progress: a saved alpha of 0.3 gives progress (0.5 - 0.3) / 0.005 = 40.
				int progress = (int) ((0.5f - brightness) / (0.005f));
				lightProgressBar.setProgress(progress);

				// The menu content and the top navigation bar are pushed down by the status bar
				// height.
				int sh = getStatusBarHeight();

				menuDrawer.getMenuContainer().getChildAt(0).setPadding(0, sh, 0, 0);
				RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) find(
								R.id.cartoon_reading_content_top_nav).getLayoutParams();
				rp.setMargins(0, sh, 0, 0);

				// bindListeners acts only once per instance (see viewsBound), so a new intent does
				// not register the battery receiver a second time.
				bindListeners();

				// Records the mode in which reading positions are measured; saveReadPosition
				// passes it to the helper along with the offset.
				wasLandscape = isLandscape;
				applyMenuSize(true);
				setupReader();
				findMenuFragment();
				setMenuBook();
				// Every path through this call ends in loadReadHelper, either directly or after
				// the shelf and chapter updates finish.
				loadBookShelfAndChapters();
			}

		}

	}

	/**
	 * Looks up the menu fragment once; if the lookup fails, the field stays null and the methods
	 * that use it skip their work.
	 */
	private void findMenuFragment(){

		if(menuFragment == null ) {
			try
			{
			    menuFragment = (CartoonMenuFragment)getSupportFragmentManager().findFragmentById(R.id.mdMenu);
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	

	private void setMenuBook()
	{
		if(menuFragment != null) {
			menuFragment.setBook(book);
		}
	}
	
	/**
	 * In full-screen mode the menu is as wide as the display; otherwise it leaves a 36 dp strip of
	 * content showing, converted to pixels by ScreenUtil.dip2px.
	 */
	private void applyMenuSize(boolean isFullscreenCenterMenu)
	{
		DisplayMetrics outMetrics = new DisplayMetrics();
		ScreenUtil.getDisplay(this).getMetrics(outMetrics);
		int menuW = 0;
		int totalW = outMetrics.widthPixels;

		com.core.sdk.ui.menu.MenuDrawer drawer = menuDrawer;
		if (!isFullscreenCenterMenu)
		{
			menuW = totalW - ScreenUtil.dip2px(this, 36);
		}
		else
		{
			menuW = totalW;
		}
		
		drawer.setTouchMode(1);
		drawer.setTouchBezelSize(1);
		drawer.setMenuSize(menuW);
	}
	
	/**
	 * True when the book's getLastLoadedTime() is the string "1". Such books are held to vertical
	 * paging: the horizontal-mode control gets a fixed background, and the strip guide is shown
	 * instead of the standard guide.
	 */
	private boolean showBuyView(){
		return book!=null&&"1".equals(book.getLastLoadedTime());
	}
	
	/**
	 * Builds a fresh layout manager and adapter, so the reader stays empty until loadReadHelper
	 * fills it. Horizontal paging is possible only when isLandscape is set; otherwise pages always
	 * scroll vertically.
	 */
	private void setupReader()
	{
		layoutManager = new CartoonLayoutManager(this);
		if (isLandscape)
		{
			boolean showBuyView = showBuyView();
			if(showBuyView){
				View hor = readModeLayout.getChildAt(0);
				if(hor!=null){
					hor.setBackgroundResource(R.drawable.cartoon_read_hor);
				}
			}
			if(showBuyView||isVerticalRead){
				layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
				isVerticalScroll = true;
			}else{
				layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
				isVerticalScroll = false;
			}
			// Each guide overlay and the top guide bar show until the matching UserUtil flag
			// records that the guide was dismissed.
			if(showBuyView){
				if (!UserUtil.isStripGuideShown())
				{
					guideStripLayout.setVisibility(View.VISIBLE);
					guideTopLayout.setVisibility(View.VISIBLE);
				}
			}else {
				if (!UserUtil.isGuideShown())
				{
					guideLayout.setVisibility(View.VISIBLE);
					guideTopLayout.setVisibility(View.VISIBLE);
				}
			}
		}
		else
		{
			layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		}
		readerView.setLayoutManager(layoutManager);
		
		// The adapter is created for this book's ID and released in onDestroy.
		adapter = new CartoonPageAdapter(this, book.getBookID());
		readerView.setAdapter(adapter);
		readerView.changeGestureProxyAttribute();
	}

	boolean wasLandscape = false;

	/**
	 * Returns true when it had to request a change, and false when the requested orientation
	 * already matches. The comparisons use LinearLayout constants that share values with
	 * ActivityInfo: VERTICAL is 1, like SCREEN_ORIENTATION_PORTRAIT, and HORIZONTAL is 0, like
	 * SCREEN_ORIENTATION_LANDSCAPE. So isLandscape true asks for portrait, and false asks for
	 * landscape.
	 */
	private boolean applyRequestedOrientation()
	{
		int screenOri = getRequestedOrientation();
		if (isLandscape)
		{
			if (screenOri != LinearLayout.VERTICAL)
			{
				
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				AnalyticsUtil.onEvent("Read_Tabbar_Click", "横屏模式");
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			if (screenOri != LinearLayout.HORIZONTAL)
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				AnalyticsUtil.onEvent("Read_Tabbar_Click", "竖屏模式");
				return true;
			}
			else
			{
				return false;
			}
		}
	}

	/**
	 * Switches the paging direction while keeping the reader near the same item, then persists the
	 * choice. Books where showBuyView() holds stay vertical: a toast explains this, the hint
	 * overlay is hidden and nothing else changes.
	 */
	private void toggleReadMode(int position){
			int orientation  = readerView.getManagerOrientation();

		if(showBuyView()&&orientation==LinearLayout.VERTICAL){
			this.oriLayout.setVisibility(View.GONE);
			Toast toast  = Toast.makeText(this, "该漫画仅支持上下滑动翻页!",Toast.LENGTH_SHORT);
			DisplayMetrics outMetrics = new DisplayMetrics();
			ScreenUtil.getDisplay(this).getMetrics(outMetrics);
			int totalH = outMetrics.heightPixels;
			// Raises the toast a third of the screen height above the bottom edge, for example 640
			// px on a 1920 px display.
			toast.setGravity(Gravity.BOTTOM, 0, totalH/3);
			toast.show();
			View hor = readModeLayout.getChildAt(0);
			if(hor!=null){
				hor.setBackgroundResource(R.drawable.cartoon_read_hor);
			}
			return;
		}

			readerView.resetOriginalState(orientation);

			if(orientation==LinearLayout.VERTICAL){
				isVerticalRead = false;
				// Going from vertical to horizontal, the target is the item that fills most of the
				// screen. If the last visible item's top lies below half the reader height, the
				// previous item is used instead: with a 1600 px reader and the item's top at 900
				// px, 900 > 800, so the position steps back by one.
				View v = layoutManager.findViewByPosition(position);
				if(v!=null && v.getTop()>readerView.getHeight()/2){
					position--;
				}
				AnalyticsUtil.onEvent("Read_Tabbar_Click", "左右翻页");
				orientation =LinearLayout.HORIZONTAL;
			}else{
				isVerticalRead = true;
				AnalyticsUtil.onEvent("Read_Tabbar_Click", "上下翻页");
				orientation =LinearLayout.VERTICAL;
			}

			// Stepping back from the first item would give -1, so the position is clamped to 0.
			if(position<0){
				position = 0;
			}

		isVerticalScroll = isVerticalRead;
		UserUtil.setVerticalRead(isVerticalRead);

			// Every item is rebound and the view is laid out again before the reader jumps back to
			// the kept position and shows the direction hint.
			layoutManager.setOrientation(orientation);
			adapter.notifyDataSetChanged();
			readerView.changeGestureProxyAttribute();
			readerView.requestLayout();
			refreshReadModeCheck();
			recordVisiblePositions();
			readerView.moveToPosition(position, 0);
			this.oriLayout.setVisibility(View.VISIBLE);

		if(showBuyView()||isVerticalRead){
			isVerticalScroll = true;
			}
		showOrientationHint();

	}

	/**
	 * The check boxes read the stored preferences, not the static fields.
	 */
	private void refreshReadModeCheck(){
		boolean isVerticalRead = UserUtil.isVerticalRead();
		readModeCheckBox.setChecked(isVerticalRead);
	}
	private void refreshOrientationCheck(){
		boolean isLandscape = UserUtil.isLandscape();
		orientationCheckBox.setChecked(isLandscape);
	}

	/**
	 * The night icon is white while the brightness panel is open and the accent colour otherwise.
	 */
	private  void refreshNightIcon(){
		boolean lightShown = visibilityOf(changeLightView, "updateBrightnessStatus()") == View.VISIBLE;
		nightImageView.setColorFilter(lightShown?Color.WHITE:getResources().
						getColor(R.color.col_529bff));
	}
	
	private void loadAnimations()
	{
		if(slideUpEnterAnim == null
						||slideUpExitAnim == null
						||slideDownEnterAnim == null
						||slideDownExitAnim == null) {
			slideUpEnterAnim = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_top_enter);
			slideUpExitAnim = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_top_exit);
			slideDownEnterAnim = AnimationUtils.loadAnimation(this, R.anim.translate_top_to_bottom_enter);
			slideDownExitAnim = AnimationUtils.loadAnimation(this, R.anim.translate_top_to_bottom_exit);
		}
	}
	
	/**
	 * Whether the centre menu is open; the scroll listener closes it as soon as the user starts
	 * dragging.
	 */
	private boolean centerMenuShown = false;
	
	/**
	 * Flips the top and bottom navigation bars together. Every other change follows from the
	 * bottom bar's new visibility: enter or exit animations, the chapter switcher and progress
	 * row, and whether the system bars are hidden. The brightness panel is always closed. The
	 * bottom bar gets its slide animation only in the isLandscape branch.
	 */
	private void toggleCenterMenu()
	{
		loadAnimations();
		boolean isShow = false;
		View top = find(R.id.cartoon_reading_content_top_nav);

		toggleVisibility(top, "toggleCenterMenu_a");

		
		if (isLandscape)
		{
			View bottom = find(R.id.cartoon_reading_content_bottom_nav);

			toggleVisibility(bottom, "toggleCenterMenu_b");
			if (visibilityOf(bottom, "toggleCenterMenu_1") == View.VISIBLE)
			{
				isShow = true;
				top.setAnimation(slideDownEnterAnim);
				bottom.setAnimation(slideUpEnterAnim);
				changeLightView.setVisibility(View.GONE);

				bottomChangeChapterView.setVisibility(View.VISIBLE);
				progressChapterLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				isShow = false;
				top.setAnimation(slideDownExitAnim);
				bottom.setAnimation(slideUpExitAnim);
				changeLightView.setVisibility(View.GONE);

				bottomChangeChapterView.setVisibility(View.GONE);
				progressChapterLayout.setVisibility(View.GONE);
			}
		}
		else
		{
			View bottom = find(R.id.cartoon_reading_content_bottom_nav);
			toggleVisibility(bottom, "toggleCenterMenu_c");
			if (visibilityOf(bottom, "toggleCenterMenu_2") == View.VISIBLE)
			{
				isShow = true;
				top.setAnimation(slideDownEnterAnim);

				changeLightView.setVisibility(View.GONE);

				bottomChangeChapterView.setVisibility(View.VISIBLE);
				progressChapterLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				isShow = false;
				top.setAnimation(slideDownExitAnim);

				changeLightView.setVisibility(View.GONE);
				bottomChangeChapterView.setVisibility(View.GONE);
				progressChapterLayout.setVisibility(View.GONE);
			}
		}
		// Refreshes progress, the title and the chapter buttons from the current position, but
		// only while the list is idle.
		refreshOnScrollIdle();

		refreshNightIcon();

		updateChapterButtons(isShow);
		refreshTitleStatus();
		// The system bars are hidden whenever the top bar ends up hidden; while it is visible,
		// they are shown with the status bar colour.
		boolean goneStatusbar = visibilityOf(top, "toggleCenterMenu_3") != View.VISIBLE;

		try
		{

			if (goneStatusbar)
			{
				enableFullscreen();
				setFullScreenFlags();
			}
			else
			{
				disableFullscreen();
				setFullScreenFlags();
				if (AnalyticsUtil.supportsStatusBarColor())
				{
					getWindow().setStatusBarColor(Color.parseColor("#E6000000"));
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		centerMenuShown = isShow;
		
	}
	
	/**
	 * Enables the previous and next buttons unless the current chapter is the first or the last
	 * one. Enabled buttons are tinted with the accent colour and disabled ones grey. Does nothing
	 * while the menu is hidden or before a helper is loaded.
	 */
	private void updateChapterButtons(boolean isShow){
		if (readHelper == null || !isShow)
		{
			return;
		}  // 上一章下一章按钮
		int index = currentChapterIndex();

		chapterPreView.setEnabled(!readHelper.isFirstChapter(index));
		chapterNextView.setEnabled(!readHelper.isLastChapter(index));
		if (chapterNextView instanceof ImageView)
		{
			if (chapterNextView.isEnabled())
			{
				((ImageView) chapterNextView).setColorFilter(
										getResources().getColor(R.color.col_529bff));
			}
			else{
				((ImageView) chapterNextView).setColorFilter(Color.parseColor("#565656"));
			}
			if (chapterPreView.isEnabled())
			{
				((ImageView) chapterPreView).setColorFilter(
										getResources().getColor(R.color.col_529bff));
			}
			else{
				((ImageView) chapterPreView).setColorFilter(Color.parseColor("#565656"));
			}
		}

	}
	
	/**
	 * Sets immersive flags on API 19 and later and only hides the navigation bar on API 16 to 18;
	 * API 11 to 15 get no flags. Errors are logged and ignored, so a failure leaves the system
	 * bars as they were.
	 */
	private void setFullScreenFlags()
	{
		try
		{
			int visibility = 0;
			
			if (Build.VERSION.SDK_INT >= 19)
			{
				visibility = 0x00000400 | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_IMMERSIVE;
			}
			else if (Build.VERSION.SDK_INT >= 16)
			{
				
				visibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
				
			}
			if (Build.VERSION.SDK_INT >= 11)
			{
				getWindow().getDecorView().setSystemUiVisibility(visibility);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	private View endRecommendView;
	
	private ImageView endCoverImg;
	
	private View endDiscussBtn;
	
	private View endOtherDivider;
	
	private View endOtherDesc;
	
	private View endBackShelfBtn;
	
	private FamiliarRecyclerView endLikeList;
	
	private BookItemAdapter endLikeAdapter;
	
	/**
	 * Attaches the recommendation footer after the last chapter. If this footer is already the
	 * last footer, only its list is refreshed; otherwise a new footer is inflated, wired and
	 * added.
	 */
	private void showEndRecommend(List<BookItem> books)
	{
		View view = readerView.getLastFooterView();
		
		if (view != null && view == endRecommendView)
		{
			bindRecommendList(books);
		}
		else
		{
			endRecommendView = inflater.inflate(R.layout.layout_cartoon_end_recommend, readerView, false);
			// When isLandscape is false, the footer is made square, with both sides equal to the
			// display width.
			if(!isLandscape){
				DisplayMetrics outMetrics = new DisplayMetrics();
				ScreenUtil.getDisplay(this).getMetrics(outMetrics);
				int w = outMetrics.widthPixels;
				ViewGroup.LayoutParams layoutParams = endRecommendView.getLayoutParams();
				layoutParams.width= w;
				layoutParams.height =w;
			}

			View bottomStatusView = findViewById(R.id.cartoon_reading_bottom_status_layout);
			// Extra bottom padding equal to the height of the bottom status layout keeps the
			// footer's controls above it.
			endRecommendView.setPadding(endRecommendView.getPaddingLeft(), endRecommendView.getPaddingTop(), endRecommendView.getPaddingRight(), endRecommendView.getPaddingBottom()+bottomStatusView.getHeight());
			endCoverImg = (ImageView) endRecommendView.findViewById(R.id.cartoon_reader_end_recommend_cover_img);
			endDiscussBtn = endRecommendView.findViewById(R.id.cartoon_reader_end_recommend_discuss_btn);
			endOtherDivider = endRecommendView.findViewById(R.id.cartoon_reader_end_recommend_other_divider);
			endOtherDesc = endRecommendView.findViewById(R.id.cartoon_reader_end_recommend_other_desc);
			endBackShelfBtn = endRecommendView.findViewById(R.id.cartoon_reader_end_recommend_back_shelf);
			endLikeList = (FamiliarRecyclerView) endRecommendView.findViewById(R.id.cartoon_reader_end_recommend_other_like);
			
			endDiscussBtn.setOnClickListener(this);
			endBackShelfBtn.setOnClickListener(this);
			
			// A write status of 101 shows ic_cartoon_unfinished; any other value shows
			// ic_cartoon_finished.
			if (book != null && book.getWritestatus() == 101)
			{
					endCoverImg.setImageResource(R.drawable.ic_cartoon_unfinished);
			}
			else
			{
			    endCoverImg.setImageResource(R.drawable.ic_cartoon_finished);
			}
			
			endLikeAdapter = new BookItemAdapter(CartoonReadingActivity.this);
			endLikeList.setAdapter(endLikeAdapter);
			
			endLikeList.setOnItemClickListener(new FamiliarRecyclerView.OnItemClickListener()
			{
				@Override
				public void onItemClick(FamiliarRecyclerView familiarRecyclerView, View view, int i)
				{
					// Only BookItem data opens the detail screen; any other adapter data is
					// ignored.
					if (endLikeAdapter != null)
					{
						Object obj = endLikeAdapter.getItem(i).getData();
						if(obj instanceof BookItem) {
						BookItem bookItem = (BookItem) obj;
						startActivity(BookDetailsActivity.buildIntentWithTitle(CartoonReadingActivity.this,
								bookItem.getId(), bookItem.getTitle(), "CartoonReadingActivity"));
					}
					}
				}
			});
			
			readerView.addFooterView(endRecommendView);
			bindRecommendList(books);
		}
		
	}
	
	/**
	 * Appends the books to the like list without clearing earlier entries and shows the list with
	 * its divider and description; a null or empty list hides all three. Returns early if no
	 * footer has been inflated yet.
	 */
	private void bindRecommendList(List<BookItem> books)
	{
		if (endOtherDivider == null || endOtherDesc == null || endLikeList == null)
		{
			return;
		}
		if (books != null && books.size() > 0)
		{
			endOtherDivider.setVisibility(View.VISIBLE);
			endLikeList.setVisibility(View.VISIBLE);
			endOtherDesc.setVisibility(View.VISIBLE);
			if (endLikeAdapter != null)
			{
				for (BookItem bookItem : books)
				{
					endLikeAdapter.addItem(bookItem, null);
				}
				endLikeAdapter.notifyDataSetChanged();
			}
		}
		else
		{
			endOtherDivider.setVisibility(View.GONE);
			endLikeList.setVisibility(View.GONE);
			endOtherDesc.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Switches between VISIBLE and GONE; an INVISIBLE view becomes VISIBLE.
	 */
	private void toggleVisibility(View v,String from)
	{
		v.setVisibility(visibilityOf(v,from) == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * Finds every view the activity uses; the setup code and bindListeners depend on these fields
	 * being set first.
	 */
	@Override
	protected void initView()
	{
		super.initView();
		
		menuDrawer = (OverlayDrawer) findViewById(R.id.act_cartoon_menu_drawer);
		contentBackView = findViewById(R.id.cartoon_reading_content_back);
		titleView = (TextView) findViewById(R.id.cartoon_reading_content_title);
		readerView = (CartoonReaderView) findViewById(R.id.cartoon_reading_content_reader);
		dirView = findViewById(R.id.cartoon_reading_content_dir);
		lightView = findViewById(R.id.cartoon_reading_content_light);
		readModeLayout = (LinearLayout) findViewById(R.id.cartoon_reading_content_read_mode);
		orientationView = findViewById(R.id.cartoon_reading_content_orientation);
		moreView = findViewById(R.id.cartoon_reading_content_more);
		commentView = findViewById(R.id.cartoon_reading_content_comment);
		bottomChangeChapterView = findViewById(R.id.cartoon_reading_content_bottom_change_chapter);
		chapterPreView = findViewById(R.id.cartoon_reading_content_bottom_chapter_pre);
		chapterNextView = findViewById(R.id.cartoon_reading_content_bottom_chapter_next);
		chapterProgressBar = (SeekBar) findViewById(R.id.cartoon_reading_content_bottom_chapter_progress);
		changeLightView = findViewById(R.id.cartoon_reading_content_bottom_change_light);
		reduceLightView = findViewById(R.id.cartoon_reading_content_bottom_reduce_light);
		plusLightView = findViewById(R.id.cartoon_reading_content_bottom_plus_light);
		lightProgressBar = (SeekBar) findViewById(R.id.cartoon_reading_content_bottom_light_progress);
		batteryView = (BatteryView) findViewById(R.id.cartoon_reading_bottom_status_battery);
		netModeText = (TextView) findViewById(R.id.cartoon_reading_bottom_status_net_mode);
		netModeLayout = findViewById(R.id.cartoon_reading_bottom_status_net_mode_layout);
		currTimeText = (TextView) findViewById(R.id.cartoon_reading_bottom_status_curr_time);
		currChapterText = (TextView) findViewById(R.id.cartoon_reading_bottom_status_curr_chapter);

		progressIndexText = (TextView) findViewById(R.id.layout_reader_progress_show_index);
		progressChapterLayout = findViewById(R.id.layout_reader_progress_chapter_layout);
		
		coverPanel = findViewById(R.id.cartoon_content_cover_panel);
		guideLayout = findViewById(R.id.cart_tmp_guide_layout);

		guideStripLayout = findViewById(R.id.cart_tmp_guide_layout_strip);
		guideTopLayout = findViewById(R.id.cart_tmp_guide_layout_root_top);

		oriLayout = findViewById(R.id.cart_tmp_ori_layout);
		rollOriHorView = findViewById(R.id.act_roll_ori_hor);
		rollOriVerticalView = findViewById(R.id.act_roll_ori_vertical);

		loadingAnimView = (ImageView) findViewById(R.id.cartoon_reader_loading_anim);
		
		downloadProgressText = (TextView) findViewById(R.id.cartoon_reading_bottom_status_download_pro_tv);
		downloadLayout = findViewById(R.id.cartoon_reading_bottom_status_download_layout);

		readModeCheckBox = (CheckBox)findViewById(R.id.cartoon_reading_content_read_mode_cb);
		orientationCheckBox = (CheckBox)findViewById(R.id.cartoon_reading_content_orientation_cb);
		nightImageView = (ImageView)findViewById(R.id.layout_reader_bottom_menu_night_iv);
	}
	
	public void closeMenuDrawer()
	{
		menuDrawer.closeMenu();
	}
	
	/**
	 * Guards bindListeners so listeners and the battery receiver are set up only once; onDestroy
	 * unregisters the receiver only when this is set.
	 */
	volatile boolean viewsBound = false;
	
	private void bindListeners()
	{
		if (!viewsBound)
		{
			loadAnimations();
			viewsBound = true;
			
			contentBackView.setOnClickListener(this);
			dirView.setOnClickListener(this);
			lightView.setOnClickListener(this);
			readModeLayout.setOnClickListener(this);
			orientationView.setOnClickListener(this);
			commentView.setOnClickListener(this);
			moreView.setOnClickListener(this);
			chapterPreView.setOnClickListener(this);
			chapterNextView.setOnClickListener(this);
			reduceLightView.setOnClickListener(this);
			plusLightView.setOnClickListener(this);
			changeLightView.setOnClickListener(this);
			loadingAnimView.setOnClickListener(this);
			
			menuDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener()
			{
				@Override
				public void onDrawerStateChange(int oldState, int newState)
				{
					// On drawer state 8, the menu is pointed at the current chapter and refreshed.
					switch (newState)
					{
						case 8:
							if (menuFragment != null)
							{
								int index = currentChapterIndex();
								menuFragment.setCurrentChapter(index);
								menuFragment.refresh();
							}
							break;
						default:
							break;
					}
				}

				@Override
				public void onDrawerSlide(float openRatio, int offsetPixels) {}
			});
			
			readerView.addOnScrollListener(new RecyclerView.OnScrollListener()
			{
				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState)
				{
					super.onScrollStateChanged(recyclerView, newState);
					// scrollState gates recordVisiblePositions and refreshOnScrollIdle, which act
					// only while the list is idle.
					scrollState = newState;
					
					if (centerMenuShown && newState == RecyclerView.SCROLL_STATE_DRAGGING)
					{
						toggleCenterMenu();
					}
					
					// Nothing is measured or loaded until a helper exists and the adapter has
					// items.
					if (readHelper == null || adapter == null || adapter.getItemCount() == 0)
					{
						return;
					}
					
					if (newState == RecyclerView.SCROLL_STATE_IDLE)
					{
						refreshOnScrollIdle();

						int count = adapter.getItemCount();
						// Forward preload: with 20 items and the last visible item at 16, 20 - 16
						// = 4 ≤ 5, so the chapter after the last item is requested, unless a
						// forward load is already pending. The distance goes into the bundle, so
						// the loading animation appears only when the reader is at the very end.
						if ((count - lastVisibleIndex) <= preloadThreshold)
						{
							if (hasNextLoading())
							{
								return;
							}
							Bundle bundle = new Bundle();
							
							bundle.putInt(lastOffsetKey, count - lastVisibleIndex);
							// The next chapter is chosen from the adapter's last item, which is
							// either a page or a chapter entry.
							Object last = adapter.getItem(count - 1).getData();
							
							if (last instanceof Cartoon)
							{
								loadNextCartoon((Cartoon) last, stateTwo, bundle);
							}
							else if (last instanceof OnLineChapterInfo)
							{
								loadNextOnlineChapter((OnLineChapterInfo) last, stateTwo, bundle);
							}
						}
					}

					// The backward load runs only on the transition into idle, and only when the
					// first item is at position 0 with its top exactly at 0, meaning the list was
					// pushed to its start.
					if (newState == RecyclerView.SCROLL_STATE_IDLE
									&& prevScrollState != RecyclerView.SCROLL_STATE_IDLE)
					{
						if (firstVisibleIndex == 0 && firstVisibleTop == 0 )
						{
							loadPreviousChapters(stateTwo, null);
						}
					}
					
					prevScrollState = newState;
					
					// When the last adapter item of the last chapter is visible, the
					// recommendation footer is requested, unless it is already the footer shown.
					if(readerView.getLayoutManager().getChildCount() > 0){
						if(adapter.getItemCount()-1 == lastVisibleIndex){
							if(readHelper.isLastChapter(currentChapterIndex())
											&& (endRecommendView == null || readerView.getLastFooterView() != endRecommendView)){
								loadEndRecommend(book);
							}
						}
					}

					
				}
				
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy)
				{
					super.onScrolled(recyclerView, dx, dy);
				}
			});

			
			// Reports true for moves that begin on buy-view controls or recommendation controls.
			// For a ReloadCartoonView, it reports true only while readerView.checkTouchSlop(x, y)
			// is false.
			readerView.setInterceptMoveEventListener(new CartoonReaderView.InterceptMoveEventListener()
			{
				@Override
				public boolean shouldInterceptMove(View v, float x, float y, float lastX, float lastY)
				{
					int id = v.getId();
					if (id == R.id.widget_buy_view_auto_cb_layout
									|| id == R.id.widget_buy_view_chapter_btn
									|| id == R.id.widget_buy_view_for_openvip_tv
									|| id == R.id.cartoon_reader_end_recommend_discuss_btn
									|| id == R.id.cartoon_reader_end_recommend_back_shelf
									|| id == R.id.cartoon_reader_end_recommend_other_like
									|| id == R.id.widget_buy_view_for_batch_tv)
									{
										return true;
									}
					else if (v instanceof ReloadCartoonView)
					{
						return !readerView.checkTouchSlop(x, y);
					}
					return false;
				}
			});
			
			
			// A tap in the page centre toggles the navigation menu; returning true marks the tap
			// as handled.
			readerView.setOnTouchCartoonCenterListener(new CartoonReaderView.OnTouchCartoonCenterListener()
			{
				@Override
				public boolean onTouchCenter(View v)
				{
					toggleCenterMenu();
					return true;
				}
			});
			
			chapterProgressBar.setOnSeekBarChangeListener(this);
			lightProgressBar.setOnSeekBarChangeListener(this);
			
			// The battery broadcast drives the level shown in the status bar; onDestroy
			// unregisters the receiver.
			IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			
			batteryReceiver = new BatteryReceiver();
			registerReceiver(batteryReceiver, filter);

			try
			{
				// Below API 19, when supportsTranslucent holds, the system bars can come back on
				// their own; each time they do, message -1 reapplies the full-screen flags 600 ms
				// later.
				if(Build.VERSION.SDK_INT<19){
					if(supportsTranslucent(this)){
						setFullScreenFlags();
						getGlobalView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
						{
							@Override
							public void onSystemUiVisibilityChange(int visibility)
							{
								if (visibility == View.VISIBLE) {
									sendEmptyMessageDelayed(-1, 600);
								}
							}
						});
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Everything here reads positions, so it runs only while the list is idle; it also banks the
	 * reading time since the last mark.
	 */
	private void refreshOnScrollIdle()
	{
		if (scrollState == RecyclerView.SCROLL_STATE_IDLE)
		{
			recordVisiblePositions();
			updateProgressDisplay();
			refreshTitleStatus();
			flushReadTime();
			
			View bottom = find(R.id.cartoon_reading_content_bottom_nav);
			boolean shown = visibilityOf(bottom, "updateRecyclerViewStatus()_1") == View.VISIBLE;
			updateChapterButtons(shown);
		}
	}

	/**
	 * Routes clicks by view identity; any view not listed falls through to the superclass handler.
	 */
	@Override
	public void onClick(View v)
	{
		if(v == guideLayout){
			guideLayout.setVisibility(View.GONE);
			guideTopLayout.setVisibility(View.GONE);
			UserUtil.setGuideShown();
		}else if(v  == guideStripLayout){
			guideStripLayout.setVisibility(View.GONE);
			guideTopLayout.setVisibility(View.GONE);
			UserUtil.setStripGuideShown();
		}else if (v == oriLayout) {
			oriLayout.setVisibility(View.GONE);
		} else if (v == contentBackView)
		{
			handleBack();
		}
		else if (v == dirView)
		{
			menuDrawer.openMenu();
		}
		else if (v == lightView)
		{
			// The light button swaps between the brightness panel and the chapter switcher with
			// its progress row, so only one of them shows at a time.
			boolean adjustLight = visibilityOf(changeLightView, "mAdjustLight") == View.VISIBLE;
			if (adjustLight)
			{
				changeLightView.setVisibility(View.GONE);
				bottomChangeChapterView.setVisibility(View.VISIBLE);
				progressChapterLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				changeLightView.setVisibility(View.VISIBLE);
				AnalyticsUtil.onEvent("Read_Tabbar_Click", "亮度调节");
				bottomChangeChapterView.setVisibility(View.GONE);
				progressChapterLayout.setVisibility(View.GONE);
			}

			refreshNightIcon();
		}
		else if (v == readModeLayout)
		{
			// Read-mode switching applies only when isLandscape is set, because setupReader forces
			// vertical paging otherwise.
			if(isLandscape){
			toggleReadMode(layoutManager.findLastVisibleItemPosition());}
		}
		else if (v == orientationView)
		{
			// Flips the orientation preference, requests the matching orientation and persists it.
			// wasLandscape keeps the previous mode, which saveReadPosition reports along with the
			// saved offset.
			wasLandscape = isLandscape;
			isLandscape = !isLandscape;
			applyRequestedOrientation();
			UserUtil.setLandscape(isLandscape);
			refreshOrientationCheck();
		}
		else if (v == commentView)
		{
			// commentView starts loadChapterListAndBuy, which does nothing for books that are not
			// online.
			loadingAnimView.setBackgroundColor(Color.TRANSPARENT);
			loadChapterListAndBuy();
		}
		else if (v == (moreView))
		{
			AnalyticsUtil.onEvent("Read_Nav_Click", "书籍详情"+AnalyticsUtil.bookLabel(book));
			startActivity(BookDetailsActivity.buildIntent(this, book, getClass().getSimpleName()));
			toggleCenterMenu();
		}
		else if (v == chapterPreView)
		{
			// The chapter buttons reload the helper at the neighbouring chapter and then refresh
			// their own enabled state.
			loadingAnimView.setBackgroundColor(Color.TRANSPARENT);
			goPrevChapter();
			updateChapterButtons(true);
			AnalyticsUtil.onEvent("Read_Schedule_Click", "上一话");
		}
		else if (v == chapterNextView)
		{
			loadingAnimView.setBackgroundColor(Color.TRANSPARENT);
			goNextChapter();
			updateChapterButtons(true);
			AnalyticsUtil.onEvent("Read_Schedule_Click", "下一话");
		}
		else if (v == reduceLightView || v == plusLightView)
		{
		}
		else if (v == endDiscussBtn)
		{
			// discuss
			if (book != null)
			{
				AnalyticsUtil.onEvent("Read_End_Click", "去书评广场");
				
				BookClub bookClub = new BookClub(book.getBookID(), book.getBookDesc(),
								book.getBookTitle(), book.getBookCoverURL(), 0);
				bookClub.setCartoon(book.isCartoonBook());
				startActivity(BookClubSpecialActivity.newCommentIntent(CartoonReadingActivity.this, bookClub, bookClub.isCartoon()));
			}
		}
		else if (v == endBackShelfBtn)
		{
			AnalyticsUtil.onEvent("Read_End_Click", "返回书架");
			
			// Sends event type 62 to BookShelfFragment, opens the main screen at tab 0 and closes
			// the reader.
			BaseEvent event = new BaseEvent(findLocation(BookShelfFragment.class), SettingService.EVENT_TYPE_62);
			SupperApplication.getDefaultMessageSender().sendEvent(event);
			startActivity(MainActivity.createIntentForTab(this, 0));
			finish();
		}
		else
		{
			super.onClick(v);
		}
	}
	
	/**
	 * Adapter positions and view tops of the last and first visible items, captured by
	 * recordVisiblePositions while the list is idle; -1 means not measured yet. They feed the
	 * progress display, chapter lookup, preloading and the saved position.
	 */
	int lastVisibleIndex = -1;
	
	int firstVisibleIndex = -1;
	
	int lastVisibleTop = -1;
	
	int firstVisibleTop = -1;

	int scrollState = RecyclerView.SCROLL_STATE_IDLE;

	/**
	 * Counts the shelf index events sent by saveReadPosition; only the first one is sent in each
	 * instance.
	 */
	int bookShelfSyncCount = 0;

	private int prevScrollState = -1;

	/**
	 * Updates the position fields only while the list is idle and only for a LinearLayoutManager;
	 * a top keeps its last value when its view is not attached.
	 */
	private void recordVisiblePositions()
	{
		if (scrollState == RecyclerView.SCROLL_STATE_IDLE)
		{
			RecyclerView.LayoutManager lm = readerView.getLayoutManager();
			if (lm instanceof LinearLayoutManager)
			{
				LinearLayoutManager llm = (LinearLayoutManager) lm;
				lastVisibleIndex = llm.findLastVisibleItemPosition();
				firstVisibleIndex = llm.findFirstVisibleItemPosition();
				View vs = llm.findViewByPosition(lastVisibleIndex);
				if (vs != null)
				{
					lastVisibleTop = vs.getTop();
				}
				
				vs = llm.findViewByPosition(firstVisibleIndex);
				if (vs != null)
				{
					firstVisibleTop = vs.getTop();
				}
				
			}
		}
	}
	
	/**
	 * Back is handled in this order: close the chapter drawer, else hide the batch panel, else
	 * hide the buy view, else leave through handleBack. Repeats of a held key fall through to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			if (menuDrawer.isMenuVisible())
			{
				closeMenuDrawer();
			}
			else if (batchBuyLayout != null && batchBuyLayout.getVisibility() == View.VISIBLE)
			{
				hideBatchPanel();
			}
			else if (buyChildLayout.getVisibility() == View.VISIBLE)
			{
				hideBuyView();
			}
			else
			{
				handleBack();
			}
			
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	

	/**
	 * Last handled chapter-bar progress and the page label set after it; they skip repeated events
	 * and show whether a jump left the label unchanged.
	 */
	int lastSeekProgress = -1;
	
	String lastIndexText = "";
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Only user drags act, and only when the last visible item is a page; on a chapter entry
		// nothing happens.
		if (seekBar == chapterProgressBar)
		{
			if (fromUser)
			{
				if (lastSeekProgress != progress)
				{
					int chapterIndex = currentChapterIndex();
					
					Object info = null;
					
					if (lastVisibleIndex >= 0)
					{
						info = adapter.getItem(lastVisibleIndex).getData();
					}
					
					if (info != null && !(info instanceof OnLineChapterInfo))
					{
						Cartoon cartoon = (Cartoon) info;
						// Maps a percentage to a zero-based page: progress 50 on a 20-page chapter
						// gives round(0.5 * 20) - 1 = 9, the tenth page. Progress 0 gives -1 and
						// is clamped to 0.
						float p = (float) progress / 100.0f;
						int pageIndex = Math.round(p * cartoon.getPageSize()) - 1;
						if (pageIndex < 0)
						{
							pageIndex = 0;
						}
						else if (pageIndex >= cartoon.getPageSize())
						{
							pageIndex = cartoon.getPageSize() - 1;
						}
						
						int from = currentPageIndex();
						
						int size = adapter.getItemCount();
						int result = -1;
						if (size > 0 && from >= 0)
						{

							// Searches backward from the current item, stopping when
							// findTargetIndex leaves the chapter; if that finds nothing, it
							// searches forward from the same start. If neither search finds the
							// page, a toast names the page index and nothing moves; with no items
							// or no position, the method returns silently.
							for (int i = from; i >= 0 && i < size; i--)
							{
								int searched = findTargetIndex(i, chapterIndex, pageIndex);
								if (searched == -1)
								{
									break;
								}
								else
								{
									if (searched >= 0)
									{
										result = searched;
										break;
									}
								}
							}
							
							if (result == -1)
							{
								for (int i = from; i >= 0 && i < size; i++)
								{
									int searched = findTargetIndex(i, chapterIndex, pageIndex);
									if (searched == -1)
									{
										break;
									}
									else
									{
										if (searched >= 0)
										{
											result = searched;
											break;
										}
									}
								}
							}
							
							
							if (result == -1)
							{
								ToastUtil.show(this, "cannot found index :" + pageIndex);
								return;
							}
						}
						else
						{
							return;
						}
						
						readerView.moveToPosition(result, 0);
						refreshOnScrollIdle();
						refreshTitleStatus();
						
						// If refreshing left the label unchanged, it is set directly to the target
						// page, for example "10 / 20" for page index 9.
						if (progressIndexText.getText().toString().equals(lastIndexText))
						{
							pageIndex++;
							String text = pageIndex + " / " + cartoon.getPageSize();
							progressIndexText.setText(text);
						}
						
						lastSeekProgress = progress;
						lastIndexText = progressIndexText.getText().toString();
						return;
					}
				}
			}
		}
		else if (seekBar == lightProgressBar)
		{
			// Brightness works through the cover alpha: progress 40 gives 0.5 - 40 * 0.005 = 0.3.
			// Automatic screen brightness is switched off first.
			if (fromUser)
			{
				/*屏幕亮度调节-改为背景透明度*/
				if (ScreenBrightnessUtil.isAutoBrightness(getContentResolver()))
				{
					ScreenBrightnessUtil.disableAutoBrightness(this);
				}

				int lightIndex = Math.max(seekBar.getProgress(), 0);
				float x = lightIndex * 0.005f;
				float alpha = 0.5f - x;
				coverPanel.setAlpha(alpha);
			}
		}
	}
	
	
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	
	}
	
	/**
	 * After a chapter-bar drag, the same forward preload as on scroll idle runs, but with a strict
	 * comparison: 20 items with the last visible item at 15 gives 5, which does not preload here.
	 * In horizontal mode an idle list also gets fling(0, 0).
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		if (seekBar == chapterProgressBar)
		{
			AnalyticsUtil.onEvent("Read_Schedule_Click", "拖动"+AnalyticsUtil.bookLabel(book));
			refreshOnScrollIdle();
			refreshTitleStatus();

			int count = adapter.getItemCount();
			if ((count - lastVisibleIndex) < preloadThreshold)
			{
				if (hasNextLoading())
				{
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putInt(lastOffsetKey, count - lastVisibleIndex);
				Object last = adapter.getItem(count - 1).getData();
				if (last instanceof Cartoon)
				{
					loadNextCartoon((Cartoon) last, stateTwo, bundle);
				}
				else if (last instanceof OnLineChapterInfo)
				{
					loadNextOnlineChapter((OnLineChapterInfo) last, stateTwo, bundle);
				}
			}

			if(readerView.getManagerOrientation() ==
							LinearLayout.HORIZONTAL&&readerView.getScrollState()==
							RecyclerView.SCROLL_STATE_IDLE){
				readerView.fling(0,0);
			}


		}
		else if (seekBar == lightProgressBar)
		{
			// The final cover alpha is saved when the brightness drag ends.
			UserUtil.setCoverAlpha(coverPanel.getAlpha());
		}
	}
	
	// Returns pos on a match, -1 when outside the chapter, -2 for another page of the chapter.
	private int findTargetIndex(int pos, int chapterIndex, int pageIndex)
	{
		int result = pos;
		Object info = adapter.getItem(pos).getData();
		if (!(info instanceof Cartoon))
		{
			result = -1;
		}
		else
		{
			Cartoon cartoon = (Cartoon) info;
			
			if (cartoon.getChapterIndex() != chapterIndex)
			{
				result = -1;
			}
			else
			{
				if (cartoon.getPageIndex() != pageIndex)
				{
					result = -2;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Writes the system brightness setting, reads it back and applies it to the window when the
	 * value is between 1 and 255: 128 gives 128 / 255 ≈ 0.50.
	 */
	private void setScreenBrightness(int brightnessValue)
	{
		Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightnessValue);
		int tmpInt = android.provider.Settings.System.getInt(getContentResolver(),
						android.provider.Settings.System.SCREEN_BRIGHTNESS, -1);
		
		WindowManager.LayoutParams wl = getWindow().getAttributes();

		
		if (tmpInt > 0 && tmpInt <= 255)
		{
			wl.screenBrightness = Float.valueOf(tmpInt) / 255.0f;
			getWindow().setAttributes(wl);
		}
	}
	
	/**
	 * Shows the position in the chapter bar and its label. For page index 9 of 20, the label is
	 * "10 / 20" and progress is round(10 * 100 / 20) = 50, which onProgressChanged maps back to
	 * index 9. A chapter entry shows its chapter number out of the helper's chapter count instead.
	 */
	private void updateProgressDisplay()
	{
		int index = currentPageIndex();
		
		int total = 0;
		int progress = 0;
		
		if (index >= adapter.getItemCount() || index < 0)
		{
			return;
		}
		
		Object info = adapter.getItem(index).getData();
		String indexText = "";

		if (info instanceof Cartoon)
		{
			Cartoon cartoon = (Cartoon) info;
			int showIndex = cartoon.getPageIndex() + 1;
			indexText = showIndex + " / " + cartoon.getPageSize();
			progress = Math.round(showIndex * 100.0f / cartoon.getPageSize());
		}
		else if (info instanceof OnLineChapterInfo)
		{
			int chapterIndex = currentChapterIndex();
			total = readHelper.getChapterCount();
			int chapter = chapterIndex + 1;
			indexText = chapter + " / " + total;
			progress = Math.round(chapter * 100.0f / total);
		}
		
		chapterProgressBar.setProgress(progress);
		progressIndexText.setText(indexText);
		
	}
	
	/**
	 * Chapter of the last visible item. Positions are re-measured first and the index is clamped
	 * to the adapter's end. Before any measurement it falls back to the read record; without a
	 * helper it returns -1.
	 */
	private int currentChapterIndex()
	{
		int index = -1;
		if(readHelper != null) {
			recordVisiblePositions();
			if (lastVisibleIndex >= 0) {

				if (lastVisibleIndex >= adapter.getItemCount()) {
					lastVisibleIndex = adapter.getItemCount() - 1;
				}

				Object info = null;

				info = adapter.getItem(lastVisibleIndex).getData();


				if (info instanceof OnLineChapterInfo) {
					OnLineChapterInfo oci = (OnLineChapterInfo) info;
					index = readHelper.getChapterIndex(oci);
				} else if (info instanceof Cartoon) {
					Cartoon cartoon = (Cartoon) info;
					index = cartoon.getChapterIndex();
				}

			} else {
				index = readHelper.getReadRecord().getChapterIndex();
			}
		}

		return index;
	}
	
	private int currentPageIndex()
	{
		int index = -1;
		// Adapter position of the last visible item, or the read record's position before any
		// measurement; -1 when neither is available, since exceptions are swallowed.
		try{ index = lastVisibleIndex >= 0 ? lastVisibleIndex:readHelper.getReadRecord().getPosition();}catch (Exception e){}
		return index;
	}
	
	private void goNextChapter()
	{
		int index = currentChapterIndex();
		
		if (readHelper.isLastChapter(index))
		{
			ToastUtil.show(this, "当前已是最后一章");
		}
		else
		{
			index += 1;
			openChapterAt(index);
		}
	}
	
	private void goPrevChapter()
	{
		int index = currentChapterIndex();
		
		if (readHelper.isFirstChapter(index))
		{
			ToastUtil.show(this, "当前已是第一章");
		}
		else
		{
			index -= 1;
			openChapterAt(index);
		}
	}

	public void openChapter(String chapterId){
		jumpToChapterId(chapterId);
	}
	
	private void jumpToChapterId(String chapterId)
	{
		int index = readHelper.getChapterIndex(chapterId);
		openChapterAt(index);
	}
	
	/**
	 * Replaces the whole list: a record at page 0 of the chapter goes to loadReadHelper with the
	 * loading animation shown.
	 */
	private void openChapterAt(int index)
	{
		ReadRecord record = new ReadRecord();

		record.setBookId(book.getBookID());
		record.setPageIndex(0);
		record.setChapterIndex(index);
		loadReadHelper(record, true);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Time spent in the background is not reading time, so the interval starts again here.
		if (lastResumeTime.get() > 0L)
		{
			lastResumeTime.set(System.currentTimeMillis());
		}
		// User info is refreshed each time the reader returns to the foreground with a logged-in
		// user.
		User user = UserUtil.getUser();
		if (user != null && StringUtil.isNotEmpty(user.getUserID()))
		{
			refreshUserInfo(user.getUserID());
		}
	}
	
	@Override
	protected void onPause()
	{
		// Backup reading position.
		super.onPause();
		saveReadPosition();
		// Banks the reading time up to now; onResume restarts the interval.
		flushReadTime();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Tears down only what bindListeners set up, because the receiver exists only once
		// viewsBound is true.
		if (book != null&&viewsBound)
		{
			if(AppContast.isDebugModel())
			{
				ToastUtil.show(this,PathUtil.isAutoBuy(getBook().getBookID())?""+"自动购买"+"开启":""+"自动购买"+"关闭");
			}
			if (adapter != null)
			{
				adapter.release();
			}
			if (batteryReceiver != null)
			{
				unregisterReceiver(batteryReceiver);
			}
			
			/*保存亮度透明度*/
			if(coverPanel!=null) {
				UserUtil.setCoverAlpha(coverPanel.getAlpha());
			}
			// A final log entry is saved only after at least 60,000 ms of counted reading. It
			// carries the unsaved seconds plus one and the total counted seconds, so 150,000 ms
			// gives 150.
			if(book!=null&&readMillis.get()>=1*60*1000){
				String simpleDate =DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
				ReadTimeItem readItem = new ReadTimeItem(book.getBookID(), unsavedReadSeconds+1,simpleDate);
				readItem.setTmpTotalTime(Long.valueOf(readMillis.get()).intValue() / 1000);
				ReadLog.saveReadLog2(readItem);
			}
			reportedIds.clear();

			BookReadingActivityNew.loadRechargeData();
		}
	}
	
	/**
	 * Saves the last visible item's position through the helper, using that item's top as the
	 * offset and, for pages, wasLandscape as the mode. The first call in this instance also
	 * reports the shelf index taken from book_index. Exceptions are logged.
	 */
	private void saveReadPosition()
	{
		if(lastVisibleIndex >=0 && readHelper!=null && readerView!=null && adapter!=null){
		
		try{
		if (lastVisibleIndex < adapter.getItemCount() )
		{
		
		Object info = adapter.getItem(lastVisibleIndex).getData();
		
		if (info instanceof Cartoon)
		{
			Cartoon cartoon = (Cartoon) info;
			int itemTop = lastVisibleTop;
			readHelper.saveReadPosition(cartoon, itemTop, wasLandscape);
			
		}
		else if (info instanceof OnLineChapterInfo)
		{
			readHelper.saveReadPosition((OnLineChapterInfo) info, lastVisibleTop);
		}

		
		}

		// -1 when the intent carries no book_index.
		int intExtra = getIntent().getIntExtra("book_index", -1);

		if(bookShelfSyncCount==0){

		BookShelfFragment.sendBookIndexEvent(book.getBookID(),intExtra,this);

		bookShelfSyncCount++;

		}

			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Adds the chapter that follows a chapter entry. A loadable chapter is fetched through
	 * CallBackForLoadMore; any other chapter is appended as a chapter entry. Nothing is added
	 * after the last chapter.
	 */
	private void loadNextOnlineChapter(final OnLineChapterInfo nci, final int from, Bundle bundle)
	{
		readerView.refreshBootomComplete();
		if(readHelper.isLastChapter(nci)){
			if(from == stateOne){
				readerView.refreshBootomComplete();
			}
		}
		else
		{
			
			final int nextChapterIndex = readHelper.getChapterIndex(nci) + 1;
			
			final OnLineChapterInfo noci = readHelper.getChapter(nextChapterIndex);
			
			int status = readHelper.getChapterStatus(nextChapterIndex);
			
			if (status == ChapterStatusCodes.LOADABLE)
			{
				
				CallBackForLoadMore callback = new CallBackForLoadMore(ORIENTATION.NEXT, from, bundle);
				
				readHelper.loadChapter(noci.getId(), callback);
			}
			else
			{
				if (from == stateOne)
				{
					readerView.refreshBootomComplete();
				}
				adapter.addItem(noci, null);
				adapter.notifyItemInserted(adapter.getItemCount() - 1);
			}
			
		}
		

	}
	
	
	/**
	 * Adds the chapter that follows a page item. For books bought whole, a next chapter that is
	 * not loadable opens the buy flow. Other books use cached pages first, then a fetch, then a
	 * chapter entry.
	 */
	private void loadNextCartoon(Cartoon nc, int from, Bundle bundle)
	{
		if(readHelper.isLastChapter(nc)){
			if(from == stateOne){
				readerView.refreshBootomComplete();
			}
			return;
		}

		if(readHelper .isLastChapter(nc)){
			if(from == stateOne){
				readerView.refreshBootomComplete();
			}
			return;
		}
		int chapterIndex = nc.getChapterIndex() + 1;
		if (getBook().isNeedBuyAll())
		{
			int status = readHelper.getChapterStatus(chapterIndex);

			if (status != ChapterStatusCodes.LOADABLE)
			{
				// Buy whole book.
				if (from == stateOne)
				{
					readerView.refreshBootomComplete();
				}
				loadChapterListAndBuy();
			}
			else
			{
				
				try
				{
					String chapterId = readHelper.getChapter(chapterIndex).getId();
					
					readHelper.loadChapter(chapterId, new CallBackForLoadMore(ORIENTATION.NEXT, from, bundle));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
		}
		else
		{
			
			String chapterId = readHelper.getChapter(chapterIndex).getId();
			
			List<Cartoon> cartoons = readHelper.getCartoons(chapterId);
			
			if (cartoons != null && cartoons.size() > 0)
			{
				// Already cached, using it directly.
				for (Cartoon cartoon : cartoons)
				{
					adapter.addItem(cartoon, null);
				}
				// Notifies only the appended range: with 30 items after adding 8, the range starts
				// at 22.
				adapter.notifyItemRangeInserted(adapter.getItemCount() - cartoons.size(), cartoons.size());
				
				if (from == 1)
				{
					readerView.refreshBootomComplete();
				}
			}
			else if (readHelper.getChapterStatus(chapterIndex) == ChapterStatusCodes.LOADABLE)
			{
				try
				{
					readHelper.loadChapter(chapterId, new CallBackForLoadMore(ORIENTATION.NEXT, from, bundle));
					
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
			}
			else
			{
				if (from == stateOne)
				{
					readerView.refreshBootomComplete();
				}
				
				OnLineChapterInfo nci = readHelper.getChapter(nc.getChapterIndex() + 1);

				adapter.addItem(nci, null);
				adapter.notifyItemInserted(adapter.getItemCount() - 1);
			}

		}
	}

	/**
	 * Prepends the chapter before the first item: fetched when loadable, otherwise inserted as a
	 * chapter entry at position 0. Skipped while a backward load is pending or when the first item
	 * is already in the first chapter.
	 */
	private void loadPreviousChapters(int from, Bundle bundle)
	{
		if (readHelper == null)
		{
			return;
		}

		if(hasPreLoading()){
			return;
		}

		if (adapter.getItemCount() > 0)
		{

			Object firstInfo = adapter.getItem(0).getData();

			if (firstInfo instanceof Cartoon)
			{
				Cartoon cartoon = (Cartoon) firstInfo;

				if (readHelper.isFirstChapter(cartoon))
				{
					return;
				}
				int previousIndex = cartoon.getChapterIndex() - 1;

				OnLineChapterInfo previousChapter = readHelper.getChapter(previousIndex);
				int status = readHelper.getChapterStatus(previousIndex);
				if (status == ChapterStatusCodes.LOADABLE)
				{
					LogUtil.e(tag, "handLoadTop(1-a),from=" + from + ",title=" + previousChapter.getName());

					readHelper.loadChapter(previousChapter.getId(), new CallBackForLoadMore(ORIENTATION.PRE, from, bundle));

				}
				else
				{
					LogUtil.e(tag, "handLoadTop(1-b),from=" + from + ",title=" + previousChapter.getName());

					adapter.addItem(0, previousChapter, null);
					adapter.notifyItemRangeInserted(0, 1);
				}
			}
			else if (firstInfo instanceof OnLineChapterInfo)
			{
				try
				{
					OnLineChapterInfo oci = (OnLineChapterInfo) firstInfo;
					if (readHelper.isFirstChapter(oci))
					{
						return;
					}
					int index = readHelper.getChapterIndex(oci) - 1;
					OnLineChapterInfo previousChapter = readHelper.getChapter(index);
					int status = readHelper.getChapterStatus(index);
					if (status == ChapterStatusCodes.LOADABLE)
					{
						LogUtil.e(tag, "handLoadTop(2-a),from=" + from + ",title=" + previousChapter.getName());

						readHelper.loadChapter(previousChapter.getId(), new CallBackForLoadMore(ORIENTATION.PRE, from, bundle));

					}
					else
					{
						LogUtil.e(tag, "handLoadTop(2-b),from=" + from + ",title=" + previousChapter.getName());
						adapter.addItem(0, previousChapter, null);
						adapter.notifyItemRangeInserted(0, 1);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	enum ORIENTATION
	{
		PRE,
		NEXT
	}
	
	/**
	 * Starts the animated loading view instead of a dialog and returns null, so no dialog object
	 * exists.
	 */
	@Override
	protected AlertDialog showProgressDialog(String message)
	{
		if (loadingAnimView != null)
		{
			if (loadingAnimView.getVisibility() != View.VISIBLE)
			{
				loadingAnimView.setVisibility(View.VISIBLE);
				((AnimationDrawable) loadingAnimView.getDrawable()).start();
			}
		}
		return null;
	}
	
	@Override
	protected void closeProgressDialog()
	{
		if (loadingAnimView != null)
		{
			if (loadingAnimView.getVisibility() == View.VISIBLE)
			{
				loadingAnimView.setVisibility(View.GONE);
				((AnimationDrawable) loadingAnimView.getDrawable()).stop();
			}
		}
	}
	
	/**
	 * Loads the helper for the given record and rebuilds the list from its pages; a null record
	 * means the stored position, or the intent's start chapter. Success and failure both end in
	 * onFinally, which refreshes the adapter and the status views.
	 */
	private void loadReadHelper(ReadRecord rr, final boolean showProgress)
	{
		LoadReadHelperTask task = new LoadReadHelperTask(this, book, rr) {
			@Override protected void onSuccess(Object t) throws Exception
			{
				handleResult((CartoonReadHelper) t);
			}
			
			@Override protected void onPreExecute() throws Exception
			{
				super.onPreExecute();
				if (showProgress) {
					CartoonReadingActivity.this.showProgressDialog("");
				}
			}
			
			protected void handleResult(CartoonReadHelper helper) throws Exception
			{
				super.onSuccess(helper);
				readHelper = helper;
				// The list is cleared before the empty check, so an empty result leaves the reader
				// with no items.
				adapter.clear();
				
				List<Cartoon> allCartoons = helper.getCartoons();
				
				if (allCartoons == null || allCartoons.size() == 0)
				{
					ToastUtil.show(getContext(), "cartoons is empty");
					return;
				}

				CartoonReadingActivity.this.setChapterInfos(getChapterList());

				for (Cartoon cartoon : allCartoons)
				{
					adapter.addItem(cartoon, null);
				}
				
				ReadRecord record = helper.getReadRecord();
				int w = record.getOffset();
				// The page at the saved position, clamped to the last page, supplies the sizes for
				// the offset conversion: position 40 with 35 pages uses page 34.
				Cartoon cartoon = allCartoons.get(
								record.getPosition() >= allCartoons.size() ? allCartoons.size() - 1
												: record.getPosition());
				// Orientation 1 means the offset was measured vertically. When the record comes
				// from the other mode, the offset becomes a ratio of the page's length in that
				// mode and is scaled to the page's length in the current mode.
				boolean verticalOri = record.getOrientation()==1;
				if (isLandscape)
				{
					if(verticalOri){
						w = record.getOffset();
					}else{
						float ratio = CartoonReadHelper.getLandscapeRatio(
										w,cartoon.getWidth(),cartoon.getHeight());
						w = Math.round(CartoonReadHelper.getPortraitLength(
										cartoon.getWidth(),cartoon.getHeight())*ratio);
					}
				}
				else{

					if(verticalOri){
						float ratio = CartoonReadHelper.getPortraitRatio(
										w,cartoon.getWidth(),cartoon.getHeight());
						w = Math.round(CartoonReadHelper.getLandscapeLength(
										cartoon.getWidth(),cartoon.getHeight())*ratio);
					}else{
						w = record.getOffset();
					}
				}
				readerView.moveToPosition(record.getPosition(),w);
				lastVisibleIndex = record.getPosition();
				// Starting the reading-time interval here also lets onResume restart it later.
				lastResumeTime.set(System.currentTimeMillis());
			}
			
			@Override protected void onException(Exception e) throws RuntimeException
			{
				// Falls back to the task's own helper only when the network is up and the error is
				// not a network failure. It then shows the saved chapter: an error status closes
				// the reader after a dialog, and a loadable chapter is fetched and jumped to (from
				// code 3). Any other status becomes a single chapter entry. Network failures show
				// a dialog and close the reader.
				if (NetworkUtil.isAvailable(SupperApplication.getInstance())
								&& !(e instanceof UnknownHostException)
								&& !(e instanceof SocketTimeoutException)
								&& !(e instanceof ConnectException)
								&& !(e instanceof ConnectTimeoutException)
								&& !(e instanceof NetworkInvalableException))
				{
					readHelper = getReadHelper();
					adapter.clear();
					CartoonReadingActivity.this.setChapterInfos(getChapterList());
					
					ReadRecord record = readHelper.getReadRecord();
					
					int newStat = readHelper.getChapterStatus(record.getChapterIndex());
					if (newStat == ChapterStatusCodes.ACCESS_ERROR || newStat == ChapterStatusCodes.LOAD_ERROR)
					{
						SupperActivity.showNoticeDialog(CartoonReadingActivity.this, "错误提示", getErrorMessage(e), "关闭", new ProxyOnDismissListener.DialogCloseCallBack()
						{
							@Override
							public void onDismiss(Context cxt, Bundle bundle)
							{
								CartoonReadingActivity.this.finish();
							}
						}, null);
					}
					else if (newStat == ChapterStatusCodes.LOADABLE)
					{
						// Readable now (getChapterStatus has just bought it): its pages are loaded.
						readHelper.loadChapter(readHelper.getChapter(record.getChapterIndex()).getId(), new CallBackForLoadMore(ORIENTATION.NEXT, 3, null));
					}
					else
					{
						int loadIndex = record.getChapterIndex();
						// The loop covers only loadIndex, so just that chapter's entry is added.
						for (int i = loadIndex, limit = loadIndex + 1; i < limit; i++)
						{
							OnLineChapterInfo oci = readHelper.getChapter(i);
							if (i == loadIndex)
							{
								adapter.addItem(oci, null);
							}
							else
							{
								if (readHelper.getChapterStatus(i) == ChapterStatusCodes.LOADABLE)
								{
									readHelper.loadChapter(oci.getId(), new CallBackForLoadMore(ORIENTATION.NEXT, 3, null));
								}
								else
								{
									adapter.addItem(oci, null);
								}
							}
						}
					}
				}
				else
				{
					SupperActivity.showNoticeDialog(CartoonReadingActivity.this, "错误提示", "网络不好,请检查网络设置\n重新获取", "关闭", new ProxyOnDismissListener.DialogCloseCallBack()
					{
						@Override
						public void onDismiss(Context cxt, Bundle bundle)
						{
							CartoonReadingActivity.this.finish();
						}
					}, null);
				}
			}
			
			@Override protected void onFinally() throws RuntimeException
			{
				super.onFinally();
				
				if (adapter != null)
				{
					try
					{
						// RecyclerView does not allow adapter notifications while it computes a
						// layout, so when the list is busy the refresh is retried through message
						// 1 after 300 ms.
						if (isScrollIdle())
						{
							notifyAdapterChanged();
							if (layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL)
							{
								readerView.fling(0, 0);
							}
						}
						else
						{
							CartoonReadingActivity.this.sendEmptyMessageDelayed(1, 300);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				
				if (!CartoonReadingActivity.this.isSelfDestoryed())
				{
					if (endRecommendView != null && readerView != null)
					{
						// A reloaded list no longer ends where it ended before, so any
						// recommendation footer is removed.
						readerView.removeFooterView(endRecommendView);
					}
					try
					{
						CartoonReadingActivity.this.closeProgressDialog();
						updateProgressDisplay();
						refreshTitleStatus();
						refreshReadModeCheck();
						refreshOrientationCheck();
						checkBookInShelf(CartoonReadingActivity.this.book.getBookID());
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		};
		// The start chapter extra applies only when no record is given.
		Intent intent = getIntent();
		final String startChapterId = intent.getStringExtra("start_chapter_id");
		if (rr == null && StringUtil.isNotEmpty(startChapterId))
		{
			task.setStartChapterId(startChapterId);
		}
		task.execute();
	}


	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		super.onItemClick(parent, view, position, id);
	}
	
	@Override
	public void executeEvent(BaseEvent event)
	{
		super.executeEvent(event);
		
		// Event type 1 closes the buy UI, reloads the user's purchases and then repeats the
		// purchase that lastBuyType records: the whole book, or a batch of chapterCount chapters.
		if (event.getWhat() == SettingService.EVENT_TYPE_1)
		{
			postRunOnUi(new UITask(this)
			{
				@Override
				public void run()
				{
					
					try
					{
						CartoonReadingActivity.this.hideBuyDialog();
						CartoonReadingActivity.this.hideBuyView();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					
					User user = UserUtil.getUser();
					
					if (user != null)
					{
						new LoadUserBuyTask(getContext(), user.getUserID())
						{
							@Override
							protected void onPreExecute() throws Exception
							{
								super.onPreExecute();

							}
							
							@Override
							protected void onFinally() throws RuntimeException
							{
								super.onFinally();
								if (CartoonReadingActivity.this.lastBuyType == LastBuyType.zenben_buy)
								{
									CartoonReadingActivity.this.buyBook(CartoonReadingActivity.this.book,
													CartoonReadingActivity.this.getReadRecord());
								}
								else if (CartoonReadingActivity.this.lastBuyType == LastBuyType.batch_buy)
								{
									CartoonReadingActivity.this.batchBuyOrDownload(CartoonReadingActivity.this.chapterCount);
								}
							}
						}.execute();
					}
					
				}
			});
		}
		else if (event.getWhat() == SettingService.EVENT_TYPE_67)
		{
			// Event type 67 carries the number of chapters queued for download, as text that must
			// parse as an integer. It resets the completed count and registers this activity as
			// the task watcher.
			int count = Integer.parseInt(event.getData().toString());

			totalDownloadCount.set(count);

			downloadCompleteCount.set(0);

			logDownloadCount("executeEvent()");

			refreshDownloadStatus();
			
			TaskService.addWatcher(this, this);
		}
	}
	

	private void logDownloadCount(String from){
		LogUtil.e(tag, "totalDownloadCount=" + totalDownloadCount.get()
						+ ",complete=" + downloadCompleteCount.get() + ",from="+from);
	}
	
	@Override
	protected void reload()
	{
		super.reload();
		
		if (book != null)
		{

			// Reloads at the current visible position, or at the stored position when nothing has
			// been measured.
			ReadRecord rr = buildRecordFromPosition();
			
			loadReadHelper(rr, true);
		}
	}
	
	/**
	 * Turns the last visible item into a record. A chapter entry gives page 0 and offset 0; a page
	 * gives its chapter, its page index and its view top. Returns null without a helper or before
	 * the first measurement.
	 */
	private ReadRecord buildRecordFromPosition()
	{
		if (readHelper == null)
		{
			return null;
		}

		recordVisiblePositions();

		if(lastVisibleIndex<0){
			return null;
		}

		if(lastVisibleIndex>=adapter.getItemCount()){
			lastVisibleIndex = adapter.getItemCount()-1;
		}
		
		Object info = adapter.getItem(lastVisibleIndex).getData();
		
		if (info instanceof OnLineChapterInfo)
		{
			int cIndex = readHelper.getChapterIndex((OnLineChapterInfo) info);
			
			ReadRecord rr = new ReadRecord();

			rr.setBookId(book.getBookID());
			rr.setChapterIndex(cIndex);
			rr.setPageIndex(0);
			rr.setOffset(0);
			return rr;
		}
		else if (info instanceof Cartoon)
		{
			Cartoon cartoon = (Cartoon) info;
			
			ReadRecord rr = new ReadRecord();

			rr.setBookId(book.getBookID());
			rr.setChapterIndex(cartoon.getChapterIndex());
			rr.setPageIndex(cartoon.getPageIndex());
			rr.setOffset(lastVisibleTop);

			return rr;
		}
		
		return null;
	}
	
	@Override
	public int getReadChapterIndex()
	{
		// 0 when no book is set; otherwise the read record's chapter.
		return book == null ? 0 : getReadRecord().getChapterIndex();
	}
	
	/**
	 * Clamps the index into the chapter list: with 10 chapters, 12 becomes 9 and -3 becomes 0.
	 * Returns null for books that are not online and for an empty list.
	 */
	@Override
	public OnLineChapterInfo getOnlineChapter(int index)
	{
		if (book.getBookType() == Book.BookType.ONLINE)
		{
			
			if (chapterInfos != null && chapterInfos.size() != 0)
			{
				if (index >= chapterInfos.size())
				{
					index = chapterInfos.size() - 1;
				}
				
				if (index < 0)
				{
					index = 0;
				}
				
				return chapterInfos.get(index).getOnLineChapterInfo();
			}
		}

		return null;
	}
	
	@Override
	public Book getBook()
	{
		return book;
	}
	
	@Override
	public int getChapterCount()
	{
		return chapterInfos == null ? 0 : chapterInfos.size();
	}
	
	/** Buy chapterInfo list */
	private void loadChapterListAndBuy()
	{
		// Reloads the chapter list, then refreshes either the whole-book buy dialog or the balance
		// used for single purchases.
		if (book == null || book.getBookType() != Book.BookType.ONLINE)
		{
			return;
		}
		
		
		new LoadChapterListTask(this, book, false)
		{
			@Override
			protected void onSuccess(Object t) throws Exception
			{
				handleResult((ArrayList) t);
			}
			
			@Override protected void onPreExecute() throws Exception
			{
				super.onPreExecute();
				CartoonReadingActivity.this.showProgressDialog("");
			}
			
			protected void handleResult(ArrayList<ChapterInfo> t) throws Exception
			{
				super.onSuccess(t);
				CartoonReadingActivity.this.setChapterInfos(t);
				if (CartoonReadingActivity.this.book.isNeedBuyAll())
				{
					CartoonReadingActivity.this.refreshBuyDialog(CartoonReadingActivity.this.book);
				}
				else
				{

					CartoonReadingActivity.this.refreshUserBalance();
				}
			}
			
			
			@Override protected void onFinally() throws RuntimeException
			{
				super.onFinally();
				
				CartoonReadingActivity.this.closeProgressDialog();
			}
		}.execute();
	}
	
	/**
	 * Checks the network first, then the balance: gold plus coupons must cover the price. A
	 * 30-coin chapter with 20 gold and 5 coupons (25 in total) goes to the recharge panel, with
	 * the chapter kept as pendingOrderId. A free chapter, or a price the balance covers, hides the
	 * batch panel and buys.
	 */
	private void buyChapter(OnLineChapterInfo oci, Bundle bundle)
	{
		PayDescInfo pdi = PayDescInfo.getInstance(getBook(), oci.getCoin());
		
		String chapterId = oci.getId();
		
		int needPayCoinNum = pdi.getNeedPayCoin();
		
		if (!NetworkUtil.isAvailable(this))
		{
			showNetWorkDialog("提示", "网络已断开,请设置网络");
			
			return;
		}
		
		if (needPayCoinNum > 0)
		{
			int cb = 0;
			
			User user = UserUtil.getUser();
			
			if (user != null)
			{
				cb = (int) user.getAndroidGoldNum() + user.getCoupon();
			}
			
			if (cb < needPayCoinNum)
			{
				pendingOrderId = chapterId;
				
				setLastBuyType(LastBuyType.signle_buy);

				setBuyConfig(needPayCoinNum, 1);

				if (visibilityOf(buyChildLayout, "processBuy") == View.VISIBLE)
				{
					hideBuyView();
				}
				
				showRechargePanel();
				return;
			}
			else
			{
				updateBatchVisibility(false, false);
			}
		}
		else
		{

			updateBatchVisibility(false, false);
		}

		// A bundle's "is_checked" flag becomes the book's auto-buy setting after a successful purchase;
		// BuyView passes none, and then the book keeps its setting.
		buyOnlineChapter(chapterId, bundle != null ? bundle.getBoolean("is_checked") : PathUtil.isAutoBuy(getBook().getBookID()));
	}
	
	/**
	 * On success, the bought chapter is announced, the user is refreshed, the auto-buy choice is
	 * stored and the list reloads at page 0 of that chapter without the loading animation. A
	 * GoldCoinTooLittleException takes the same recharge path as buyChapter, and a cancellation is
	 * ignored.
	 */
	private void buyOnlineChapter(String chapterId, final boolean auto)
	{
		new BuyOnlineChapterTask(this, getBook(), chapterId)
		{

			@Override
			protected void onSuccess(Object t) throws Exception
			{
				handleResult((OnLineBuyResult) t);
			}

			@Override protected void onPreExecute() throws Exception
			{
				super.onPreExecute();
				CartoonReadingActivity.this.showProgressDialog("");
			}
			
			protected void handleResult(
							OnLineBuyResult t) throws Exception
			{
				if(t!=null)
				{
				
				int buyIndex = readHelper.getChapterIndex(getChapterId());
				
				OnLineChapterInfo oci = readHelper.getChapter(buyIndex);
				
				ToastUtil.show(CartoonReadingActivity.this.getApplicationContext(), oci.getName() + "购买成功!");
				
				CartoonReadingActivity.this.refreshUserInfo(getUserId());
					
					PathUtil.setAutoBuy(CartoonReadingActivity.this.getBook().getBookID(), auto);
				
				ReadRecord rr = null;
				
				rr = buildRecordFromPosition();
				
				if (rr == null)
				{
					rr = new ReadRecord();
					rr.setBookId(CartoonReadingActivity.this.book.getBookID());
				}
				
				rr.setOffset(0);
				rr.setChapterIndex(buyIndex);
				rr.setPageIndex(0);
				
				loadReadHelper(rr, false);
				}
			}
			
			@Override
			protected void onException(Exception exception) throws RuntimeException
			{
				CartoonReadingActivity.this.closeProgressDialog();
				
				if (exception instanceof OperationCanceledException)
				{
					return;
				}
				
				if (exception instanceof GoldCoinTooLittleException)
				{
					CartoonReadingActivity.this.pendingOrderId = getChapterId();
					CartoonReadingActivity.this.setLastBuyType(LastBuyType.signle_buy);
					CartoonReadingActivity.this.setBuyConfig(getNeedPayCoin(), 1);
					if (visibilityOf(CartoonReadingActivity.this.buyChildLayout, "startBuy") == View.VISIBLE)
					{
						CartoonReadingActivity.this.hideBuyView();
					}
					CartoonReadingActivity.this.showRechargePanel();
				}
				else
				{
					super.onException(exception);
				}
			}
		}.execute();
	}

	/**
	 * Opens the VIP screen for the chapter's index; a RESULT_OK return with requestVip rechecks
	 * the VIP status.
	 */
	@Override
	public void onOpenVip(OnLineChapterInfo oci)
	{
		startActivityForResult(OpenVipActivity.createIntent(CartoonReadingActivity.this,
						readHelper.getChapterIndex(oci), "单章购买_漫画"), requestVip);
	}

	@Override
	public void onBatchBuy(OnLineChapterInfo oci)
	{
		refreshUserBalance();
	}


	@Override
	public void onBuyChapter(View view , OnLineChapterInfo info, Bundle bundle){
		buyChapter(info, bundle);
	}

	/**
	 * Stores the per-book auto-buy flag, which buyChapter reads when the buy view passes no
	 * bundle.
	 */
	@Override
	public void onAutoBuyChanged(boolean isChecked)
	{

		PathUtil.setAutoBuy(getBook().getBookID(), isChecked);

		String text = isChecked?""+"自动购买"+"开启" :""+"自动购买"+"关闭";
			if (AppContast.isDebugModel())
			{
				ToastUtil.show(this, text);
			}

		AnalyticsUtil.onEvent("Read_Setting_Used", text+AnalyticsUtil.bookLabel(book));
	}

	@Override
	public void refreshUserToken()
	{
		new LoadTokenTask(this)
		{
			@Override
			protected void onSuccess(Object t) throws Exception
			{
				handleResult((String) t);
			}
			
			protected void handleResult(String t) throws Exception
			{
				super.onSuccess(t);
			}
		}.execute();
	}
	/**
	 * Request code for the VIP screen, matched in onActivityResult.
	 */
	final int requestVip = 2000;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{
			if (requestCode == requestVip)
			{
				checkVipStatus();
			}
		}
	}

	/**
	 * After the VIP check, a toast confirms only when the user has VIP free time left and the book
	 * is a VIP book.
	 */
	private void checkVipStatus(){
		new CheckVipTask(this){
			@Override
			protected void onSuccess(Object o) throws Exception {
				handleResult((Void) o);
			}

			protected void handleResult(Void aVoid) throws Exception {
				super.onSuccess(aVoid);
				VipInfo vipInfo = UserUtil.getVipInfo();
//				如果vip开通成功 则显示提示
				if(vipInfo!=null&&vipInfo.getVipFreeTime()>0&&book!=null&&book.isVip()){
					com.core.sdk.utils.ToastUtil.show(
									SupperApplication.getInstance(),"VIP开通成功！");
				}
			}
		}.execute();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}
	/**
	 * Counts of forward and backward chapter loads in flight: CallBackForLoadMore.onPreExecute
	 * raises them and onFinally lowers them. A nonzero count stops new loads in the same
	 * direction.
	 */
	private volatile AtomicInteger pendingNextCount = new AtomicInteger(0);

	private volatile AtomicInteger pendingPreCount = new AtomicInteger(0);

	private void markNextLoading()
	{
		pendingNextCount.incrementAndGet();
	}
	
	private void markNextLoadDone()
	{
		pendingNextCount.decrementAndGet();
	}
	
	private boolean hasNextLoading()
	{
		return pendingNextCount.get() > 0;
	}
	
	private void markPreLoading()
	{
		pendingPreCount.incrementAndGet();
	}
	
	private void markPreLoadDone()
	{
		pendingPreCount.decrementAndGet();
	}
	
	private boolean hasPreLoading()
	{
		return pendingPreCount.get() > 0;
	}
	
	/**
	 * Idle means no scrolling and no layout pass in progress, which is when adapter notifications
	 * are allowed.
	 */
	private boolean isScrollIdle()
	{
		return !readerView.isComputingLayout()
						&& readerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
	}
	
	private void notifyAdapterChanged()
	{
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Receives one chapter load and applies it in its direction: NEXT appends pages, and PRE
	 * replaces the list with the previous chapter. The from code and the bundle decide whether the
	 * loading animation shows and whether the reader jumps.
	 */
	private class CallBackForLoadMore implements CartoonReadHelper.ChapterLoadListener
	{
		
		private final String logTag = "CallBackForLoadMore";
		
		private final ORIENTATION orientation;
		
		private final int from;
		
		private final Bundle bundle;
		
		public CallBackForLoadMore(ORIENTATION orientation, int from, Bundle bundle)
		{
			this.orientation = orientation;
			this.from = from;
			this.bundle = bundle;
		}
		
		@Override
		public void onPreExecute(String chapterId)
		{
			LogUtil.d(logTag, "onPreExecute(),ori=" + orientation + ",from=" + from + ",cid=" + chapterId);
			if (orientation == ORIENTATION.NEXT)
			{
				markNextLoading();
			}
			else if (orientation == ORIENTATION.PRE)
			{
				markPreLoading();
			}
			// Only loads started by scrolling or seeking, with the reader at the end (offset 0 or
			// 1), show the animation: 20 items with the last visible item at 19 give offset 1.
			if (from == stateTwo && bundle != null)
			{
				int offset = bundle.getInt(lastOffsetKey, -1);
				if (offset == 0 || offset == 1)
				{
					loadingAnimView.setBackgroundColor(Color.TRANSPARENT);
					showProgressDialog("");
				}
			}
			
			
		}
		
		@Override
		public void onFinally(String chapterId)
		{
			LogUtil.d(logTag, "onFinally(),ori=" + orientation + ",from=" + from + ",cid=" + chapterId);
			if (orientation == ORIENTATION.NEXT)
			{
				markNextLoadDone();
			}
			else if (orientation == ORIENTATION.PRE)
			{
				markPreLoadDone();
			}
			closeProgressDialog();
		}
		
		@Override public void onLoadSuccess(String chapterId, final int chapterIndex, List<Cartoon> cartoons)
		{
			LogUtil.d(logTag, "onLoadSuc(),ori=" + orientation + ",from=" + from + ",cid=" + chapterId
							+ ",chapterIndex=" + chapterIndex);
			// Pages come from the helper's cache for this chapter, not from the cartoons argument.
			final List<Cartoon> mCartoons = readHelper.getCartoons(chapterId);
			if (orientation == ORIENTATION.NEXT)
			{
				readerView.refreshBootomComplete();
				int startIndex = adapter.getItemCount();
				for (Cartoon cartoon : mCartoons)
				{
					adapter.addItem(cartoon, null);
				}
				adapter.notifyItemRangeInserted(startIndex, mCartoons.size());
				
				// Loads not started by scrolling, such as code 3 after a failed helper load, jump
				// to the new chapter's first page.
				if (from != stateTwo)
				{
					readerView.moveToPosition(startIndex, 0);
				}
			}
			else if (orientation == ORIENTATION.PRE)
			{
				// A backward load drops everything loaded so far and keeps only the previous
				// chapter, positioned at its last page. lastVisibleIndex is set by hand because
				// the old positions no longer apply.
				int removed = adapter.getItemCount();
				adapter.clear();
				adapter.notifyItemRangeRemoved(0, removed);
				int startIndex = 0;
				for (Cartoon cartoon : mCartoons)
				{
					adapter.addItem(startIndex++, cartoon, null);
				}
				if(UserUtil.isVerticalRead()){
					adapter.notifyDataSetChanged();
					readerView.moveToPosition(mCartoons.size() - 1, 0);
				}else{
					adapter.notifyDataSetChanged();
					readerView.moveToPosition(mCartoons.size() - 1, 0);
				}
				lastVisibleIndex = mCartoons.size() - 1;
				updateTitleStatus(chapterIndex);
			}
		}
		
		@Override public void onLoadFail(String chapterId, final int chapterIndex, Throwable e)
		{
			LogUtil.d(logTag,
							"onLoadFail(),ori=" + orientation + ",from=" + from + ",cid=" + chapterId + ",chapterIndex="
											+ chapterIndex + ",errMsg=" + ExceptionUtil.getErrorMessage(e));
			// A failed forward load still refreshes the list, deferred through message 1 while the
			// list is busy.
			if (orientation == ORIENTATION.NEXT)
			{
				if (isScrollIdle())
				{
					notifyAdapterChanged();
				}
				else
				{
					sendEmptyMessageDelayed(1, 500);
				}
			}
			else if (orientation == ORIENTATION.PRE)
			{
			
			}
			
			// Offline failures are announced only when a scroll-started load failed while the
			// reader was on the last item (count ≤ 1); every other failure shows a toast with the
			// chapter's name.
			if (e instanceof NetworkInvalableException)
			{
				if (from == stateTwo)
				{
					int count = adapter.getItemCount() - lastVisibleIndex;
					if (count <= 1)
					{
						try
						{
							OnLineChapterInfo oci = readHelper.getChapter(chapterIndex);
							ToastUtil.show(SupperApplication.getInstance(),
											oci.getName() + "加载失败，请打开网络后重试");
						}
						catch (Exception x)
						{
							x.printStackTrace();
						}
					}
				}
			}
			else
			{
				try
				{
					OnLineChapterInfo oci = readHelper.getChapter(chapterIndex);
					ToastUtil.show(SupperApplication.getInstance(),
									oci.getName() + "加载失败，请重试-1");
				}
				catch (Exception x)
				{
					x.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * Message 1 retries the adapter refresh every 500 ms until the list is idle. Message -1
	 * reapplies the full-screen flags. Message 2 hides the finished download status and resets its
	 * counts. Message stateThree fades out the orientation hint over 1000 ms and then hides it.
	 */
	@Override
	public void executeMessage(Message msg)
	{
		super.executeMessage(msg);
		
		if (msg.what == 1)
		{
			if (isScrollIdle())
			{
				notifyAdapterChanged();
			}
			else
			{
				sendEmptyMessageDelayed(msg.what, 500);
			}
		}else if(msg.what == -1){
   			setFullScreenFlags();
		}else if(msg.what == 2){
			downloadLayout.setVisibility(View.GONE);
			downloadCompleteCount.set(0);
			totalDownloadCount.set(0);
		}
		else if(msg.what == stateThree) {
			AnimationUtil.fadeOut(oriLayout, new Animator.AnimatorListener()
			{
				@Override public void onAnimationStart(Animator animation)
				{

				}

				@Override public void onAnimationEnd(Animator animation)
				{
					oriLayout.setVisibility(View.GONE);
				}

				@Override public void onAnimationCancel(Animator animation)
				{

				}

				@Override public void onAnimationRepeat(Animator animation)
				{

				}
			}, 1000);
		}
	}
	
	private void refreshTitleStatus()
	{
		updateTitleStatus(currentChapterIndex());
	}
	
	/**
	 * Fills the status line: book title, network type ("--" without a network), time as HH:mm, and
	 * the chapter name followed by the page, for example "Name 3/20". Without a name, the text is
	 * built from chapterIndex + 1. A chapter entry at the last visible position is reported once
	 * as a page view.
	 */
	private void updateTitleStatus(int chapterIndex)
	{
		if (book == null)
		{
			return;
		}
		titleView.setText(book.getBookTitle());
		if (NetworkUtil.isAvailable(this))
		{
			boolean wifi = NetworkUtil.isWifi(this);
			netModeText.setText(wifi ? "WIFI" : "4G");
			if (wifi)
			{
				netModeLayout.setBackgroundDrawable(null);
				netModeText.setTextColor(getResources().getColor(R.color.col_646363));
			}
			else
			{
				netModeLayout.setBackgroundResource(R.drawable.sh_layout_border_only_2dp);
				netModeText.setTextColor(Color.BLACK);
			}
		}
		else
		{
			netModeLayout.setBackgroundDrawable(null);
			netModeText.setText("--");
			netModeText.setTextColor(getResources().getColor(R.color.col_646363));
		}
		currTimeText.setText(DateUtil.formatDate(System.currentTimeMillis(), "HH:mm"));
		String text;
		if (readHelper != null)
		{
			text = readHelper.getChapter(chapterIndex).getName() + " ";
		}
		else
		{
			text = null;
		}
		if (StringUtil.isEmpty(text))
		{
			text = "第" + (chapterIndex + 1) + "话 ";
		}
		if (lastVisibleIndex >= 0 && lastVisibleIndex < adapter.getItemCount())
		{
			Object info = adapter.getItem(lastVisibleIndex).getData();
			if (info instanceof Cartoon)
			{
				Cartoon cartoon = (Cartoon) info;
				text = text + (cartoon.getPageIndex() + 1) + "/" + cartoon.getPageSize();
			}
			else if (info instanceof OnLineChapterInfo)
			{
				recordCartoonPv((OnLineChapterInfo) info);
			}
		}
		currChapterText.setText(text);
	}
	
	// Adds the time since the last mark to the reading statistics and saves them once enough has piled up.
	private void flushReadTime()
	{
		if (readHelper == null)
		{
			return;
		}
		synchronized (lastResumeTime)
		{
			long last = lastResumeTime.get();
			if (last > 0L)
			{
				long now = System.currentTimeMillis();
				// Each interval counts for at most 120 s. Intervals of 45, 45 and 45 s add up to
				// 135 unsaved seconds, which are saved and reset on the third flush; a single 300
				// s interval counts as 120 and is saved at once.
				long elapsed = Math.abs(now - last);
				unsavedReadSeconds = Math.min((int) (elapsed / 1000L), saveThresholdSeconds) + unsavedReadSeconds;
				readMillis.addAndGet(Math.min(elapsed, saveThresholdSeconds * 1000L));
				String simpleDate = DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
				if (unsavedReadSeconds >= saveThresholdSeconds)
				{
					ReadLog.saveReadLog2(new ReadTimeItem(book.getBookID(), unsavedReadSeconds, simpleDate), true);
					unsavedReadSeconds = 0;
				}
				// The mark moves to now, so the next flush counts only new time.
				lastResumeTime.set(now);
			}
		}
	}
	
	public void onDownloadSuccess(String taskId, OnLineChapterInfo oci)
	{
		if (oci == null){
			return;
		}


		String tmp = taskId;


		// Counts a finished download unless its task ID ends in "_false".
		if(tmp!=null && !tmp.endsWith("_false")){

			downloadCompleteCount.incrementAndGet();

			logDownloadCount("onSuccess(),oci.name=" + oci.getName());

			refreshDownloadStatus();
		}
	}
	
	/**
	 * Download totals, shown as completed/total; message 2 resets both.
	 */
	AtomicInteger totalDownloadCount = new AtomicInteger(0);
	
	private AtomicInteger downloadCompleteCount  = new AtomicInteger(0);
	
	
	private BatteryReceiver batteryReceiver = null;
	
	/**
	 * Seconds counted but not yet written, saved in blocks once they reach saveThresholdSeconds.
	 */
	private volatile int unsavedReadSeconds = 0;
	
	/**
	 * Total counted milliseconds for this instance, checked in onDestroy.
	 */
	private final AtomicLong readMillis = new AtomicLong();
	
	/**
	 * Start of the current timing interval; it stays 0 until the first helper load, so onResume
	 * does not start timing earlier.
	 */
	private final AtomicLong lastResumeTime = new AtomicLong();
	
	/**
	 * 阅读统计记录的最大值120秒
	 */
	private final int saveThresholdSeconds = 120;
	
	private class BatteryReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()))
			{
				// The level extra of the battery broadcast, passed straight to the battery view.
				int level = intent.getExtras().getInt("level");
				
				batteryView.setPower(level);
			}
		}
	}
	
	@Override
	protected IWatcherCallback ensureWebView()
	{
		return this;
	}
	
	/**
	 * A positive result from the superclass becomes the download total.
	 */
	@Override
	protected int batchBuyOrDownload(int result)
	{
		int c = super.batchBuyOrDownload(result);
		
		if (c > 0)
		{
			totalDownloadCount.set(c);
		}

		return c;
	}

	/**
	 * IDs of watched tasks. onCreated adds to it under the list's own lock, and getTaskIdList
	 * returns the same list.
	 */
	final List<String> taskIdList= new ArrayList<String>();

	/**
	 * Runs on the UI thread. When both counts are 0 it hides the status; otherwise it shows, for
	 * example, "3/5" while in progress. Once completed reaches total, it shows the finished text
	 * and hides it through message 2 after 5 s.
	 */
	private void refreshDownloadStatus(){

		postRunOnUi( new UITask()
		{
			@Override
			public void run()
			{
				int completed = downloadCompleteCount.get();
				int total = totalDownloadCount.get();

				if(completed == 0 && total == 0){
					downloadLayout.setVisibility(View.GONE);
				}else{

					String  text = completed+"/"+total;

					boolean downloadEnd = completed>=total;

					String s =  downloadEnd?text+"  (下载完成)":text+"  (下载中)";
					downloadProgressText.setText(s);

					if(visibilityOf(downloadLayout, "updateDownloadStatusInfo()")!=View.VISIBLE){
						downloadLayout.setVisibility(View.VISIBLE);
					}
					if(downloadEnd){
						CartoonReadingActivity.this.sendEmptyMessageDelayed(2, 5000);
					}
				}

			}
		} );
	}

	@Override public void onError(String taskId, Throwable t)
	{
		String tmp = taskId;

		// Failed tasks count as completed too, unless the ID ends in "_false"; a null ID also
		// counts.
		if(tmp==null || !tmp.endsWith("_false")){
			downloadCompleteCount.incrementAndGet();
			logDownloadCount("onError(),taskId="+taskId);
			refreshDownloadStatus();
		}

	}
	
	@Override public void onProgressUpdate(String taskId, Task.Progress progress) {}
	
	@Override public void onCanceled(String taskId) {}
	
	@Override public void onCreated(Task task) {
		if(task !=null){
			synchronized (taskIdList){
				taskIdList.add(task.getId());
			}
			refreshDownloadStatus();
		}

	}
	
	@Override public void onStatusChanged(String taskId, Task task,
									Task.Status previousStatus, Task.Status currentStatus) {}
	
	@Override public int getType() { return 2; }
	
	/**
	 * The watcher reports itself disabled once the activity is destroyed.
	 */
	@Override public boolean isDisabled() { return isSelfDestoryed(); }
	
	@Override public TaskType getTaskType() { return TaskType.download;}

	@Override public List<String> getTaskIdList()
	{
		return taskIdList;
	}

	/**
	 * Fetches recommendations for the book and shows them in the end footer; the bottom refresh
	 * state is completed either way.
	 */
	private void loadEndRecommend(Book book)
	{
		if (book == null)
		{
			return;
		}
		
		LoadBookItemsTask task = new LoadBookItemsTask(this, book.getBookID()){
			@Override protected void onSuccess(Object t) throws Exception
			{
				handleResult((List<BookItem>) t);
			}
			
			protected void handleResult(List<BookItem> t) throws Exception
			{
				super.onSuccess(t);
				
				showEndRecommend(t);
			}
			
			@Override protected void onFinally() throws RuntimeException
			{
				super.onFinally();
				readerView.refreshBootomComplete();
			}
		};
		task.execute();
	}
	
	/**
	 * Throws with the caller's label when the view is missing, so the failure names the call site.
	 */
	private int visibilityOf(View view, String from){
		if(view == null){
			throw new RuntimeException("view is null,from="+from);
		}
			return view.getVisibility();
	}

	/**
	 * Chapter IDs already reported as page views; cleared in onDestroy.
	 */
	Map<String,String> reportedIds = new HashMap<>();
	/**
	 * 漫画阅读pv上报
	 */
	private void recordCartoonPv(OnLineChapterInfo oci){
		if(oci!=null&&adapter!=null&&!reportedIds.containsKey(oci.getId())) {
			AnalyticsUtil.onEvent("Read_Single_PV","漫画" );
					reportedIds.put(oci.getId(),"-");
		}
	}

	@Override
	protected void buyBook(Book b, ReadRecord rr){
		AnalyticsUtil.onEvent("Read_Nav_Click", "全本购买"+AnalyticsUtil.bookLabel(b));
		super.buyBook(b, rr);
	}

	/**
	 * Online books not known to be on the shelf are added on exit: silently when the auto-add list
	 * has any entry, otherwise after asking. Books already on the shelf, books that are not
	 * online, and books whose shelf check has not finished simply finish.
	 */
	private void handleBack(){
		setResult(RESULT_OK);

		if(book!=null&&book.getBookType() == Book.BookType.ONLINE&&
									bookDbStatus==BookDBStatus.unexists){
			if(BookReadingActivityNew.getAutoAddBooks().size()>0){
				addToShelfAndFinish(true);

			}else{
				SupperActivity.showConfirmDialog(
									CartoonReadingActivity.this
									, "提示", "喜欢本书就放入书架吧！", null, new
									ProxyOnClickListener.DialogCallBack()
				{

					@Override
					public void onOK(Bundle bundle)
					{
						CartoonReadingActivity.this.addToShelfAndFinish(true);
					}

					@Override public void onCancel(Bundle bundle)
					{
						CartoonReadingActivity.this.finishWithoutAdding();
					}
				});
			}
		}else{
			finish();
		}
	}

	/** Puts the book on the shelf (local and, for a user, the server shelf), then finishes when asked. */
	private void addToShelfAndFinish(final boolean finish)
	{
		if (book == null)
		{
			if (finish)
			{
				finish();
			}
			return;
		}
		// A TRUE task result marks the book as on the shelf. Whatever the outcome, the shelf is
		// refreshed and the activity finishes when asked.
		new AddToShelfTask(this, book, true)
		{
			@Override
			protected void onSuccess(Object o) throws Exception
			{
				if (Boolean.TRUE.equals(o))
				{
					bookDbStatus = BookDBStatus.exists;
					// Once one book was added, the next unshelved one is added on exit without asking.
					if (!BookReadingActivityNew.getAutoAddBooks().contains(book.getBookID()))
					{
						BookReadingActivityNew.getAutoAddBooks().add(book.getBookID());
					}
					ToastUtil.show(getApplicationContext(), "《" + book.getBookTitle() + "》已加入书架");
				}
			}

			@Override
			protected void onException(Exception e) throws RuntimeException
			{
				ToastUtil.show(getApplicationContext(), "加入书架失败");
			}

			@Override
			protected void onFinally() throws RuntimeException
			{
				super.onFinally();
				BookShelfFragment.sendRefreshEvent();
				if (finish)
				{
					finish();
				}
			}
		}.execute();
	}

	/** Leaves the reader without putting the book on the shelf. */
	private void finishWithoutAdding()
	{
		finish();
	}

	@Override
	protected void onGoBack()
	{
		handleBack();
	}

	/**
	 * Shelf status set by checkBookInShelf; it stays unknow until the check succeeds.
	 */
	private volatile BookDBStatus bookDbStatus =BookDBStatus.unknow;

	/**
	 * 0 until a check has finished in this instance; onNewIntent resets it so the new book gets
	 * checked.
	 */
	private volatile int bookStatusChecked =0;
	private void checkBookInShelf(String bookId){
		if(bookStatusChecked<=0) {

			new BookExistsChecker.CheckTask(this, bookId){
				@Override protected void onSuccess(Object t) throws Exception
				{
					handleResult((Boolean) t);
				}

				protected void handleResult(Boolean t) throws Exception
				{
					super.onSuccess(t);
					if(t!=null&&t.booleanValue()){
						bookDbStatus = BookDBStatus.exists;

					}else{
						bookDbStatus = BookDBStatus.unexists;
					}
				}

				@Override protected void onFinally() throws RuntimeException
				{
					super.onFinally();
					bookStatusChecked = 1;
				}
			}.execute();
		}
	}

	protected void clearBookFlag(){
		if(book!=null) {
			UserUtil.clearBookFlag(book.getBookID());
		}
	}

	/**
	 * Runs shelf and chapter updates as needed before loading. With neither flag it loads
	 * directly. With both, it runs the shelf task and then the online chapter update. With one
	 * flag, it runs only that flag's task. Each path ends in exactly one loadReadHelper call, made
	 * from the last task's onFinally.
	 */
	private void loadBookShelfAndChapters(){
		if(book!=null){
			boolean t1 =BookShelfFragment.hasChapterUpdate(book) ;
			boolean t2  =BookShelfFragment.hasLastUpdate(book);
			if(!t1&&!t2){
				loadReadHelper(null, true);
				return;
			}
			if(t1&&t2){
				new LoadBookShelfTask(this, book.getBookID()){
					@Override protected void onFinally() throws RuntimeException
					{
						super.onFinally();
						long beginTime = BookShelfFragment.getChapterUpdateDate(CartoonReadingActivity.this.book.getBookID());
						loadOnlineChapters(beginTime);
					}
				}.execute();
			}else{
				if(t1){
					loadOnlineChapters(
									BookShelfFragment.getChapterUpdateDate(book.getBookID()));
				}
				if(t2){
					new LoadBookShelfTask(this, book.getBookID()){
						@Override protected void onFinally() throws RuntimeException
						{
							super.onFinally();
							loadReadHelper(null, true);
							BookShelfFragment.sendReloadEvent();
						}
					}.execute();
				}
			}
		}
	}

	/**
	 * Fetches the chapters updated since beginTime; on success or failure the reader then loads
	 * and the shelf is asked to reload.
	 */
	private void loadOnlineChapters(long beginTime){
		new LoadOnlineChaptersTask(this, book, beginTime){

			@Override protected void onSuccess(Object t) throws Exception
			{
				handleResult((List<OnLineChapterInfo>) t);
			}

			@Override protected void onPreExecute() throws Exception
			{
				super.onPreExecute();
			}

			protected void handleResult(List<OnLineChapterInfo>  t) throws Exception
			{
				super.onSuccess(t);
				LogUtil.e(logTag, "章节更新成功！");
			}

			@Override protected void onFinally() throws RuntimeException
			{
				super.onFinally();
				loadReadHelper(null, true);
				BookShelfFragment.sendReloadEvent();
			}
		}.execute();
	}

	/**
	显示滚动方向引导图
	 * */

	private void showOrientationHint(){
		// Only when isLandscape is set: shows the hint image for the current paging direction,
		// fades the overlay in over 500 ms and schedules message stateThree after 1500 ms to fade
		// it out.
		if(isLandscape){
			try{

			if(showBuyView()||isVerticalRead) {
				if(isVerticalRead){
				rollOriVerticalView.setVisibility(View.VISIBLE);
				rollOriHorView.setVisibility(View.GONE);
				}else{
					rollOriVerticalView.setVisibility(View.GONE);
					rollOriHorView.setVisibility(View.VISIBLE);
				}
			}else{
				rollOriVerticalView.setVisibility(View.GONE);
			rollOriHorView.setVisibility(View.VISIBLE);}
			if(oriLayout.getVisibility()!=View.VISIBLE){
				oriLayout.setVisibility(View.VISIBLE);
			}
			AnimationUtil.fadeIn(oriLayout, (Animator.AnimatorListener) null, 500);
			sendEmptyMessageDelayed(stateThree, 1500);
			}catch (Exception e){
				e.printStackTrace();
			}
		}

	}


}
