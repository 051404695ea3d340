package com.pelverix.activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.UITask;
import com.core.sdk.utils.ExceptionUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.pelverix.adapter.SearchResultAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.ChapterProvider;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderCallback;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.ThemeManager;
import com.pelverix.core.old.LegacyReaderCallback;
import com.pelverix.core.old.ReaderHelper;
import com.pelverix.core.wdiget.SelectionView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.db.ReadRecordDao2;
import com.pelverix.enums.BookDBStatus;
import com.pelverix.exception.BookFileNotFoundException;
import com.pelverix.exception.EpubNeedBuyException;
import com.pelverix.exception.ErrorCode;
import com.pelverix.exception.LoadChapterException;
import com.pelverix.exception.MyNetworkOnMainThreadException;
import com.pelverix.exception.NetworkInvalableException;
import com.pelverix.exception.NotCanAutoDownloadException;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.AppContast;
import com.pelverix.model.Book;
import com.pelverix.model.FontTheme;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.task.LoadBookShelfTask;
import com.pelverix.task.LoadChapterListTask;
import com.pelverix.task.ReadProgressManager;
import com.pelverix.task.online.LoadOnlineChaptersTask;
import com.pelverix.util.ReglexUtil;
import com.pelverix.util.TTSHelper;
import com.pelverix.util.UserUtil;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.conn.ConnectTimeoutException;

public class BookReadingActivityNew extends R2cActivity implements //
		View.OnClickListener, // 点击事件
		View.OnTouchListener, // 触摸事件
		AdapterView.OnItemClickListener, // 列表选中事件
		RadioGroup.OnCheckedChangeListener, //
		SeekBar.OnSeekBarChangeListener, //
		ReaderCallback, ChapterProvider, LegacyReaderCallback {

	@Inject
	ReadRecordDao bookDao;

	@Inject
	ReadRecordDao2 bookDb;

	private volatile SimpleReaderView readerView;

	View popupMaskView;

	public static final Location location = new Location(BookReadingActivityNew.class.getName());

	private volatile Book book = null;

	private static volatile ReaderStyle readerStyle = null;

	private BatteryReceiver batteryReceiver = null;

	private int bottomMargin = 0;

	private final AtomicLong buyStatus;

	// tts 用
	private volatile TTSHelper ttsHelper;

	private AtomicBoolean ttsActive;

	private static List<ChapterInfo> chapterList = null;

	private static int lastChapterIndex2 = -100;

	View hintPanel;

	ImageView coverImage;

	Bitmap shareBitmap;

	View menuPanel;

	View settingPanel;

	RadioButton optionFirstButton;

	RadioButton optionSecondButton;

	RadioButton optionThirdButton;

	RadioButton optionFourthButton;

	View toolPanel;

	View rootLayout;

	View backgroundView;

	ProgressBar loadingBar;

	ProgressBar progressBar;

	ImageView backImage;

	ImageView menuImage;

	SelectionView selectionView;

	ViewGroup topBar;

	ViewGroup bottomBar;

	TextView titleText;

	TextView progressText;

	GridView themeGrid;

	View loadingView;

	SearchResultAdapter searchAdapter = null;

	private volatile PageInfo displayedPage;

	private long autoTurnDelay;

	private ReadRecord pausedRecord;

	private boolean clockRunning;

	private volatile int activeState;

	private volatile PageInfo nextPageInfo;

	String shareText;

	private Bitmap coverBitmap;

	@Override
	public boolean processException(Throwable e) {
		return processException(e, 0);
	}

	/**
	 * Returns true when the error was handled here; false leaves it to the caller. A null error
	 * counts as handled. byteTargetPage is only passed on to the chapter purchase screen.
	 */
	private boolean processException(Throwable e, int byteTargetPage) {
		if (e == null) {
			return true;
		}
		LogUtil.e(tag, "procressException:", e);
		if (e instanceof EpubNeedBuyException) {
			EpubNeedBuyException enbe = (EpubNeedBuyException) e;
			Bundle bundle = new Bundle();
			bundle.putInt("chapter_index", enbe.getChapterIndex());
			postRunOnUi(new UITask(this, bundle) {
				@Override
				public void run() {
					BookReadingActivityNew.this.gotoBuyBook(BookReadingActivityNew.this.book);
					// Marks that a purchase screen was opened for the book, after the screen has
					// been started.
					buyStatus.set(1);
				}
			});
			return true;
		}
		boolean isProcess = false;
		String eName = e.getClass().getSimpleName();
		e.printStackTrace();
		// Matched by simple name as well, so the platform's NetworkOnMainThreadException is caught
		// without referring to its class. The book is reopened at the current record, and the
		// second argument is false.
		if (e instanceof MyNetworkOnMainThreadException || "NetworkOnMainThreadException".equalsIgnoreCase(eName)) {//网络在主线程引发的异常
			openBookWithRecord(readerView.getCurrentReaderRecord(), false);
			isProcess = true;
		} else if (e instanceof LoadChapterException && ((LoadChapterException) e).getErrorCode() == ErrorCode.CODE_001) {
			openBookWithRecord(readerView.getCurrentReaderRecord(), false);
			isProcess = true;
		} else if (e instanceof BookFileNotFoundException && book != null//
				&& book.isDownloadBook() && book.getBookType() != Book.BookType.ONLINE) {//本地文件找不到
			postRunOnUi(new UITask(this) {
				@Override
				public void run() {
					BookReadingActivityNew.this.startActivity(BookDetailsActivity.buildIntentWithTitle(//
							SupperApplication.getInstance(), //
							BookReadingActivityNew.this.book.getBookID(), //
							BookReadingActivityNew.this.book.getBookTitle(), //
							BookReadingActivityNew.class.getSimpleName()));
					BookReadingActivityNew.this.finish();
				}
			});
			isProcess = true;
		} else if (e instanceof NotCanAutoDownloadException) { // 需要购买
			final NotCanAutoDownloadException notCanEx = (NotCanAutoDownloadException) e;
			// A book that must be bought as a whole goes to the book purchase screen; otherwise
			// only the chapter named by the exception is offered for purchase.
			if (book != null && book.isNeedBuyAll()) {
				postRunOnUi(new UITask(this, notCanEx.getChapterInfo()) {
					@Override
					public void run() {
						BookReadingActivityNew.this.gotoBuyBook(BookReadingActivityNew.this.book);
					}
				});
				isProcess = true;
			} else {
				postRunOnUi(new UITask(this, notCanEx.getChapterInfo()) {
					@Override
					public void run() {
						OnLineChapterInfo chapterInfo = (OnLineChapterInfo) this.getData();
						BookReadingActivityNew.this.gotoBuyChapter(this.getContext(), chapterInfo, byteTargetPage, true,
								BookReadingActivityNew.class.getName());
					}
				});
				isProcess = true;
			}

		} else if (NetworkUtil.isAvailable(SupperApplication.getInstance())
				&& !(e instanceof UnknownHostException)
				&& !(e instanceof SocketTimeoutException)
				&& !(e instanceof ConnectException)
				&& !(e instanceof ConnectTimeoutException)
				&& !(e instanceof NetworkInvalableException)) {
			isProcess = true;
			LogUtil.e(tag, "Exception:", e);
			if (AppContast.isDebugModel()) {
				postRunOnUi(new UITask(this, e) {
					@Override
					public void run() {
						// The dialog is shown only while the activity is neither finishing nor
						// destroyed, because the task may run after the screen has closed.
						if ((!BookReadingActivityNew.this.isFinishing()) && !BookReadingActivityNew.this.destroyed) {
							SupperActivity.showNoticeDialog(BookReadingActivityNew.this, "error",
									ExceptionUtil.getStackTrace((Exception) this.getData()), "ok", null, null);
						}
					}
				});
			} else {
				isProcess = false;
			}
		} else {
			// Network down or a connection error: always reported as handled. The hint to turn on
			// the network appears only in debug mode.
			isProcess = true;
			if (AppContast.isDebugModel()) {
				ToastUtil.show(SupperApplication.getInstance(), "请打开网络");
			}
		}
		return isProcess;
	}

	private static void resetBuyRequestState() {
		// -100 is the "no purchase screen pending" value. gotoBuyChapter sets 12, the request code
		// it uses, and returns early while that value is kept.
		lastChapterIndex2 = -100;
	}

	/**
	 * 读取当前章节需要购买的提示语
	 * @param from
	 */
	private void speakBuyTips(String from) {
		LogUtil.e(tag, "readCurChapterNeedBuyTips(),from=" + from + ",ab.get()=" + ttsActive.get() + ",ttsHelper is null = " + (ttsHelper != null));
		if (ttsActive.get() && ttsHelper != null) {
			ttsHelper.speak("本章需要购买");
			// When the spoken hint finishes, speech is released and ttsActive goes back to false.
			ttsHelper.setSynthesizerListener(new SynthesizerListener() {
				@Override
				public void onSpeakBegin() {

				}

				@Override
				public void onBufferProgress(int i, int i1, int i2, String s) {

				}

				@Override
				public void onSpeakPaused() {

				}

				@Override
				public void onSpeakResumed() {

				}

				@Override
				public void onSpeakProgress(int i, int i1, int i2) {

				}

				@Override
				public void onCompleted(SpeechError speechError) {
					BookReadingActivityNew.this.releaseTts();
				}

				@Override
				public void onEvent(int i, int i1, int i2, Bundle bundle) {

				}
			}
			);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (hintPanel != null && hintPanel.getVisibility() == View.VISIBLE) {
			try {
				loadSpeakers();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Drops any idle message left from before the pause; scheduleIdleMessage queues a new one
		// further down.
		removeMessage(-2);
		readerView.onResume();
		clockRunning = true;
		activeState = 0;
		if (bottomMargin <= 0) {
			bottomMargin = ScreenUtil.getStatusBarHeight(this);
		}
		sendEmptyMessage(SettingService.MSG_UPDATE_SETTING);
		// If the current page changed while the activity was paused (the read record ID differs
		// from the one saved in onPause), the reader jumps to the new position, refreshes the
		// title and reads the page aloud. nextPageInfo is cleared either way, so this happens at
		// most once per resume.
		if (nextPageInfo != null && pausedRecord != null
				&& readerView != null && readerView.getHelper() != null) {
			String pausedRecordID = pausedRecord.getRecordId();
			ReadRecord newRr = nextPageInfo.getReadRecord();
			if (newRr != null && !newRr.getRecordId().equals(pausedRecordID)) {
				PageInfoPositionRecord infoPositionRecord = nextPageInfo.getPositionRecord();
				if (infoPositionRecord != null) {
					readerView.getHelper().restorePosition(infoPositionRecord);
				}
				readerView.loadCurPageInfoByFirst();
				updateChapterTitle();
				speakCurrentPage();
			}
			nextPageInfo = null;
		}
		long delayTime = 0;
		if (readerStyle != null) {
			int delayV = readerStyle.getScreenOffMinutes();
			// Screen-off minutes are kept within 2..10, so delayTime is 0 only when readerStyle is
			// null, and the 2-minute default is used then. Example: 5 minutes gives 5 * 60 * 1000
			// = 300000 ms.
			if (delayV > 10) {
				delayV = 10;
			}
			if (delayV < 2) {
				delayV = 2;
			}
			delayTime = delayV * 60 * 1000;
		}
		autoTurnDelay = delayTime == 0 ? 1000 * 60 * 2 : delayTime;
		try {
			scheduleIdleMessage();
		} catch (Exception e) {
			e.printStackTrace();
		}
		User user = UserUtil.getUser();
		if (user != null) {
			loadUserInfo(user.getUserID());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		readerView.onPause();
		clockRunning = false;
		if (readerView.getHelper() != null){
			PageInfo pageInfo = readerView.getCurPageInfo();
			// Saves the record seen at pause time, so onResume can tell whether the page moved in
			// the meantime.
			if (pageInfo != null && pageInfo.getReadRecord() != null){pausedRecord = pageInfo.getReadRecord().copy();}
		}
		saveRecord(true);
		saveSetting(true);
	}

	private void saveRecord(boolean fromActivity) {
		// Without a helper no book is open and there is nothing to save.
		if (readerView.getHelper() == null) {
			return;
		}
		try {
			if (readerView.getCurrentReaderRecord() != null) {
				ReadRecord rr = readerView.getCurrentReaderRecord();
				// The record is written both to ReadProgressManager and to the database, and then
				// the shelf is notified. book_index is -1 when the intent has no such extra.
				ReadProgressManager.save(book.getBookID(), rr);
				bookDao.save(rr);
				int book_index = getIntent().getIntExtra("book_index", -1);
				BookShelfFragment.sendBookIndexEvent(book.getBookID(), book_index, this);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void saveSetting(boolean fromActivity) {
		if (readerStyle != null) {
			// When the call comes from the activity's own lifecycle, the style is written to the
			// database directly; otherwise it is passed on as an event through SettingService.
			if (fromActivity) {
				try {
					bookDb.save(readerStyle);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				SettingService.sendReaderStyleEvent(readerStyle, this);
			}
		}
	}

	private void updateBackground() {
		try {
			if (isNightMode()) {
				// Night mode uses a fixed ARGB color with alpha 0x80, roughly half transparent,
				// and ignores the theme.
				backgroundView.setBackgroundColor(0x800F0F0F);
			} else {
				try {
					if (readerStyle != null) {
						FontTheme theme = ThemeManager.getTheme(getReaderStyle().getThemeIndex());
						// A theme background resource is used when it has a positive ID; otherwise
						// the theme's plain color is used.
						if (theme.getBgRes() > 0) {
							backgroundView.setBackgroundResource(theme.getBgRes());
						} else {
							backgroundView.setBackgroundColor(theme.getBgColor());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void releaseTts() {
		if(ttsHelper != null){
			ttsHelper.release();
			ttsHelper = null;
		}
		if(readerView != null) {
			readerView.resetSelectView();
		}
		ttsActive.set(false);
	}

	public void gotoBuyChapter(Context context,OnLineChapterInfo chapterInfo, int targetPage,
							   boolean updateLoadingUI, String fromClassName) {
		// For a book sold only as a whole, a chapter that costs coins sends the user to the book
		// purchase screen instead.
		if (book.isNeedBuyAll() && chapterInfo != null && chapterInfo.getCoin()>0) {
			gotoBuyBook(book);
		} else {
			if (updateLoadingUI) {
				hideLoading();
			}
			if (lastChapterIndex2 == 12) {
				return;
			}
			PageInfo pageInfo = readerView.getDisplayPageInfo();

			if (pageInfo != null) {
				ReadRecord rr = readerView.getHelper().getReadRecord();
				// The purchase screen is skipped when the target page is not 1, the record is not
				// at chapter 0 page 0, and the previously displayed page is absent or already
				// loaded. The displayed page is recorded first in every case, so the next call
				// compares against it.
				boolean hasRead = targetPage != 1 //
						&& ((rr == null) || (rr.getChapterIndex() != 0 || rr.getPageIndex() != 0))//
						&& (displayedPage == null || displayedPage.isLoaded());
				displayedPage = pageInfo;
				if (hasRead) {
					return;
				}
			} else {
				LogUtil.e(tag, "pi is null");
			}
			Intent intent = SignleBuyActivity.newIntent(context, book,
					chapterInfo);
			intent.putExtra("from_class", fromClassName);
			// Request code 12 matches the value stored in lastChapterIndex2 just below. That value
			// blocks repeat launches until resetBuyRequestState runs.
			startActivityForResult(intent, 12);
			displayedPage = null;
			lastChapterIndex2 = 12;
			speakBuyTips("gotoSignleBuyActivity()");
		}
	}

	/**
	 * 根据书架和分组状态刷新章节列表或直接打开书籍
	 */
	private void checkBookShelfState() {
		if (book == null) {
			return;
		}
		boolean bookShelf = BookShelfFragment.isBookInShelf(book);
		boolean groupShelf = BookShelfFragment.isBookInGroup(book);
		// A book in neither the shelf nor a group opens right away. A book in both reloads the
		// shelf first and then refreshes its chapters, and the chapter refresh opens the book when
		// it finishes.
		if (!bookShelf && !groupShelf) {
			openBookWithRecord((ReadRecord) null);
		} else if (bookShelf && groupShelf) {
			LoadBookShelfTask loadBookShelfAndGroupTask = new LoadBookShelfTask(this, book.getBookID()) {

				@Override
				protected void onFinally() throws RuntimeException {
					super.onFinally();
					long time = BookShelfFragment.getLastUpdateTime(BookReadingActivityNew.this.book.getBookID());
					BookReadingActivityNew.this.updateChapterList(time);
				}
			};
			loadBookShelfAndGroupTask.execute();
		} else {
			if (bookShelf) {
				long time = BookShelfFragment.getLastUpdateTime(book.getBookID());
				updateChapterList(time);
			}
			if (groupShelf) {
				final LoadBookShelfTask loadBookShelfTask2 = new LoadBookShelfTask(this, book.getBookID()) {

					@Override
					protected void onFinally() throws RuntimeException {
						super.onFinally();
						BookReadingActivityNew.this.openBookWithRecord((ReadRecord) null);
						BookShelfFragment.refreshList();
					}
				};
				loadBookShelfTask2.execute();
			}
		}
	}

	/**
	 * 请求刷新章节列表
	 */
	private void updateChapterList(long lastUpdateTime) {
		// The book is opened in onFinally, so it opens whether the chapter update succeeds or
		// fails.
		LoadOnlineChaptersTask task = new LoadOnlineChaptersTask(BookReadingActivityNew.this, book, lastUpdateTime) {

			@Override
			protected void onSuccess(Object result) throws Exception {
				List<OnLineChapterInfo> onLineChapterInfos = (List<OnLineChapterInfo>) result;
				super.onSuccess(onLineChapterInfos);
				LogUtil.e(taskTag,"章节更新成功！");
			}

			@Override
			protected void onPreExecute() throws Exception {
				super.onPreExecute();
				BookReadingActivityNew.this.setLoadingState(true, "startUpdateChapterList");
			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				BookReadingActivityNew.this.openBookWithRecord((ReadRecord) null);
				BookShelfFragment.refreshList();
			}
		};
		task.execute();
	}

	private void scheduleIdleMessage() {
		removeMessage(-2);
		// The idle message is never delayed more than 120000 ms, so any longer screen-off time is
		// treated as 2 minutes here.
		sendEmptyMessageDelayed(-2, Math.min(autoTurnDelay, 120000L));
	}

	@Override
	protected void onDestroy() {
		turnOffTts(1);
		if (coverBitmap != null && !coverBitmap.isRecycled()) {
			coverBitmap.recycle();
		}
		if (coverImage != null) {
			coverImage.setImageDrawable(null);
		}
		if (shareBitmap != null && !shareBitmap.isRecycled()) {
			shareBitmap.recycle();
		}
		GlobalViewHelper.Manager.getInstance().detach(getGlobalView());
		checkLicense();
		clearInputMethodLeak(getApplicationContext());
		try {
			ReaderHelper.reset();
			if (batteryReceiver != null) {
				unregisterReceiver(batteryReceiver);
			}
			if (searchAdapter != null) {
				searchAdapter.destory();
				searchAdapter = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		LoadChapterListTask.clearAll();
		loadRechargeData();
		if (readerView != null) {
			readerView.destory();
		}
		try {
			// The page bitmap is recycled, and the reference cleared, only if the bitmap exists
			// and has not been recycled yet.
			if (displayedPage != null && displayedPage.getBitmap() != null
					&& !displayedPage.getBitmap().isRecycled()) {
				displayedPage.getBitmap().recycle();
				displayedPage = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
		// A book opened from outside the app starts the main screen on close if that screen is not
		// already alive.
		if ("ACTION_OPEN_IN".equalsIgnoreCase(getIntent().getAction())) {
			if (!SupperApplication.isMainActivityAlive()) {
				Intent intent = MainActivity
						.createIntent(getApplicationContext());
				startActivity(intent);
			}
		}
		// chapterList and readerStyle are static and outlive this activity, so they are cleared
		// here for the next reader.
		if (chapterList != null) {
			chapterList.clear();
		}
		readerStyle = null;
		stopTimer(true);
		if (popupMaskView != null) {
			UserUtil.saveMaskAlpha(popupMaskView.getAlpha());
		}
	}

	public static class SearchResultHandler extends Handler {

		/**
		 * The handler holds the adapter weakly so queued messages do not keep a closed search list
		 * in memory. A null adapter leaves the reference null, and search results are then
		 * dropped.
		 */
		private WeakReference<SearchResultAdapter> adapterRef = null;

		public SearchResultHandler(SearchResultAdapter adapter) {
			if (adapter != null) {
				adapterRef = new WeakReference<SearchResultAdapter>(adapter);
			}
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (adapterRef != null && adapterRef.get() != null) {
				SearchResultAdapter adapter = adapterRef.get();
				if (msg.what == 1380095568) {
					adapter.addItem((ReglexUtil.SearchResult) msg.obj, null);
					adapter.notifyDataSetChanged();
					return;
				}
			}
			// This status update runs even when the adapter is gone. arg1 == 1 means the book
			// exists in the database, and any other value means it does not.
			if (msg.what == 123456) {
				BookReadingActivityNew.setBookDbStatus(msg.arg1 == 1 ? BookDBStatus.exists : BookDBStatus.unexists);
			}
		}
	}
}
