/*
 * Runs the single-chapter purchase screen for one book and returns the reader to a chosen chapter.
 * onCreate reads the book and chapter from the launching intent, sets the static purchased flag
 * and starts a chain of loads: first the bought-chapter map from file, then the chapter list, then
 * building SignleBuyView. Buy clicks go through buyChapter, which either requests the purchase or
 * records a pending order and opens the recharge panel. When a SettingService.EVENT_TYPE_1 event
 * arrives, the user is reloaded and the pending single or batch purchase is resumed according to
 * lastBuyType. Each success path sets RESULT_OK with "start_chapter_id_index" and finishes.
 */
package com.pelverix.activity;

import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.UITask;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.signlebuy.BuyCallback;
import com.pelverix.core.signlebuy.BuyViewListener;
import com.pelverix.core.signlebuy.SignleBuyView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.enums.LastBuyType;
import com.pelverix.enums.Request_Type_For_Buyed_List;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineBuyResult;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.PayDescInfo;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.temp.TempUserSourceParam;
import com.pelverix.service.SettingService;
import com.pelverix.task.ChapterDownloadTask;
import com.pelverix.task.BuyChaptersTask;
import com.pelverix.task.ChapterListLoadTask;
import com.pelverix.task.LoadTokenTask;
import com.pelverix.task.LoadUserBuyTask;
import com.pelverix.task.online.BuyOnlineChapterTask;
import com.pelverix.task.online.BuyedListLoadTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserUtil;
import com.pelverix.util.AnalyticsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignleBuyActivity extends R2bActivity implements View.OnClickListener, BuyCallback, BuyViewListener {

	/**
	 * Null until the chapter list has loaded, so onTouchEvent and the balance update both check it
	 * before use.
	 */
	SignleBuyView buyView = null;

	/**
	 * Container that receives the wrapped buy view, inserted at child position 0.
	 */
	ViewGroup contentView;

	View leftView;

	/**
	 * View from the most recent onBuyClick; requestBuyChapter disables it while a purchase runs
	 * and its onFinally enables it again.
	 */
	View clickedView;

	/**
	 * 购买对象
	 */
	private volatile Book book;

	/**
	 * 购买的章节
	 */
	private volatile OnLineChapterInfo chapter;

	private final int defaultIndex = -1;

	/**
	 * Stays null until the list task returns a non-empty list; indexOfChapter and
	 * getTotalChapterCount guard against null.
	 */
	private List<OnLineChapterInfo> chapterList = null;

	/**
	 * Position in chapterList of the chapter the screen opened for, 0 by default; batch purchases
	 * start from here.
	 */
	private int selectedIndex = 0;

	/**
	 * Same value as the literal request code onOpenVip passes and onActivityResult checks for the
	 * VIP flow.
	 */
	final int buyRequestCode = 2;

	/**
	 * 已统计过浏览的章节id
	 */
	Map<String, String> shownChapters = new HashMap<String, String>();

	/**
	 * Static, so every instance and checkLicense share it; onCreate and onAutoBuyChanged write it,
	 * and PathUtil persists it per book.
	 */
	private static volatile boolean bookPurchased = false;

	/**
	 * Chapter ids already bought, loaded from file by loadRechargeConfig; onChapterSelected treats
	 * a present key as purchased. Null until that load finishes.
	 */
	HashMap<String, String> buyedChapterMap = null;

	/**
	 * Keeps onResume from starting a second user-balance load while one is still running; reset in
	 * that task's onFinally.
	 */
	private boolean userLoading = false;

	@Override
	protected void initView() {
		super.initView();
		contentView = (ViewGroup) findViewById(R.id.act_signle_buy_content_view);
		leftView = findViewById(R.id.act_signle_buy_left_iv);
	}

	/**
	 * Stores book and chapter as Serializable extras under "bk" and "chapter", the keys onCreate
	 * reads back.
	 */
	public static Intent newIntent(Context context, Book book, OnLineChapterInfo chapter) {
		Intent intent = new Intent(context, SignleBuyActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("bk", book);
		bundle.putSerializable("chapter", chapter);
		intent.putExtras(bundle);
		return intent;
	}

	@Override
	protected int getContentView() {
		return R.layout.act_signle_buy;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setImmersiveStatusBar();
		super.onCreate(savedInstanceState);
		// Logs a page view on open; onChapterSelected logs the same event once for each newly
		// shown chapter id.
		AnalyticsUtil.trackEvent("Read_Single_PV", "文字");
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			this.book = (Book) bundle.getSerializable("bk");
			this.chapter = (OnLineChapterInfo) bundle.getSerializable("chapter");
		}
		// Without a book no task can run, so the screen closes before any listener or load is set
		// up.
		if (this.book == null) {
			this.finish();
			return;
		}

		leftView.setOnClickListener(this);
		if (IOUtil.fileExist(PathUtil.bookFilePath(book.getBookID()))) {
			// 已存在此文件,从配置读取购买情况
			bookPurchased = PathUtil.readPurchasedFlag(book.getBookID());
		} else {
			// 不存在书籍，按已购买处理
			bookPurchased = true;
		}

		// Starts the load chain: buy history, then chapter list, then the buy view.
		loadRechargeConfig();

	}

	/**
	 * Exposes the static flag; requestBuyChapter writes this current value back to storage after a
	 * purchase.
	 */
	public static boolean checkLicense() {
		return bookPurchased;
	}

	private void loadChaptersAndShowBuyView() {
		// The progress dialog opens in onPreExecute and closes in onFinally whatever the outcome.
		new ChapterListLoadTask(this, book.getBookID()) {

			@Override
			protected void onSuccess(List<OnLineChapterInfo> d) throws Exception {
				setChapterInfos(d);
			}

			@Override
			protected void onPreExecute() throws Exception {
				super.onPreExecute();
				SignleBuyActivity.this.showProgressDialog("加载中...");
			}

			// A null or empty list returns early, leaving chapterList null and no view built. The
			// search skips chapters costing 0 coins, so a free requested chapter is never matched
			// and selectedIndex stays 0. Example: coins [0, 5, 5] with the third chapter requested
			// gives selectedIndex 2; requesting the first gives 0.
			protected void setChapterInfos(List<OnLineChapterInfo> onLineChapterInfoList) throws Exception {
				super.onSuccess(onLineChapterInfoList);
				if (onLineChapterInfoList == null || onLineChapterInfoList.size() == 0) {
					return;
				}
				SignleBuyActivity.this.chapterList = onLineChapterInfoList;
				SignleBuyActivity.this.selectedIndex = 0;
				for (int i = 0; i < onLineChapterInfoList.size(); i++) {
					OnLineChapterInfo info = onLineChapterInfoList.get(i);
					if (info.getCoin() <= 0) {
						continue;
					}
					if (info.getId().equalsIgnoreCase(SignleBuyActivity.this.chapter.getId())) {// 从0开始
						SignleBuyActivity.this.selectedIndex = i;
						break;
					}
				}

				SignleBuyActivity.this.buyView = new SignleBuyView(SignleBuyActivity.this,
						SignleBuyActivity.this.chapterList, SignleBuyActivity.this.book,
						SignleBuyActivity.this.selectedIndex, SignleBuyActivity.this, SignleBuyActivity.this);

				// Wrapping layout that takes top padding equal to the status bar height when the
				// bar is translucent, so the view is not drawn under it.
				LinearLayout ll = new LinearLayout(SignleBuyActivity.this);

				ll.addView(SignleBuyActivity.this.buyView);

				if (SignleBuyActivity.this.isTranslucentStatusBar()) {
					ll.setPadding(0, SignleBuyActivity.this.getStatusBarHeight(), 0, 0);
				}

				// The -1, -1 params are MATCH_PARENT in both directions; index 0 places the view
				// beneath contentView's other children.
				SignleBuyActivity.this.contentView.addView(ll, 0, new LinearLayout.LayoutParams(-1, -1));

			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				SignleBuyActivity.this.closeProgressDialog();
			}
		}.execute();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (buyView != null) {
			return buyView.onTouchEvent(event);
		} else {
			return super.onTouchEvent(event);
		}
	}

	@Override
	public void onClick(View v) {
		// leftView acts as the back button; other clicks go to the parent class.
		if (v == leftView) {
			finish();
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled child screen leaves this one open.
		if (resultCode == Activity.RESULT_OK) {
			int startIndex = 0;
			// Forwards the index returned for request code 41393 unchanged as this screen's own
			// result.
			if (requestCode == 41393) {
				startIndex = data.getIntExtra("start_chapter_id_index", 0);
				Intent intent = new Intent();
				intent.putExtra("start_chapter_id_index", startIndex);
				setResult(Activity.RESULT_OK, intent);
				this.finish();
			} else if (requestCode == 2) {
				// 开通VIP成功时，返回到阅读界面
				startIndex = data.getExtras().getInt("start_chapter_id_index", 0);
				// VIP branch: forwards the index, then submits a VIP source record; a
				// NumberFormatException is caught so finish still runs.
				Intent intent = new Intent();
				intent.putExtra("start_chapter_id_index", startIndex);
				setResult(Activity.RESULT_OK, intent);
				try {// 提交数据
					SFHelper.submit(TempUserSourceParam.createByVip(getBook().getBookID(), "1"));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				this.finish();
			}

		}
	}

	@Override
	public void finish() {
		super.finish();
		// A "from_class" extra that starts with SimpleReaderView's class name plus "_" selects the
		// long fade transition; otherwise the default transition stays.
		String fromClazzName = getIntent().getStringExtra("from_class");
		if (StringUtil.isNotEmpty(fromClazzName) && fromClazzName.startsWith(SimpleReaderView.class.getName() + "_")) {
			overridePendingTransition(R.anim.alpha_in_long, R.anim.alpha_out_long);
		}
	}

	/**
	 * The order id is the chapter id, and PayDescInfo works out the coins needed for this book and
	 * chapter. Network is checked first. If gold plus coupons is below the need, the order is
	 * saved as pending and the recharge panel opens; executeEvent resumes it after recharge.
	 * Example: need 30, gold 20, coupon 5 gives 25 < 30, so recharge; coupon 10 gives 30, so the
	 * request goes ahead.
	 */
	private void buyChapter(OnLineChapterInfo currentChapter) {
		PayDescInfo pdi = PayDescInfo.getInstance(book, currentChapter.getCoin());
		String orderId = currentChapter.getId();
		String pt = pdi.getPayDesc();
		int coin = pdi.getNeedPayCoin();
		LogUtil.d("buyChapter", "BuyChapterTask.run()," + pt);
		if (!NetworkUtil.isAvailable(this)) {
			showNetWorkDialog("提示", "网络已断开,请设置网络");
			return;
		}
		// A need of 0 skips the balance check but still sends the purchase request.
		if (coin > 0) {
			int goldNum = 0;
			int coupon = 0;
			User user = UserUtil.getCurrentUser();
			if (user != null) {
				goldNum = (int) user.getAndroidGoldNum();
				coupon = user.getCoupon();
			}
			if (goldNum + coupon < coin) {
				this.pendingOrderId = orderId;
				setLastBuyType(LastBuyType.signle_buy);
				setBuyConfig(coin, 1);
				// 如果批量购买面板展开，先收起
				if (batchBuyLayout.getVisibility() == View.VISIBLE) {
					hideBatchPanel();
				}
				// 弹出充值对话框
				showRechargePanel();
				return;
			} else {
				updateBatchVisibility(false, false);
			}
		} else {
			updateBatchVisibility(false, false);
		}
		requestBuyChapter(orderId);
	}

	/**
	 * Records the chapter as purchased in BookReadingActivityNew, returns the given list position
	 * to the caller and closes.
	 */
	private void onBuySuccess(String chapterId, int chapterIndex) {
		BookReadingActivityNew.markPurchased(chapterId);
		Intent intent = new Intent();
		intent.putExtra("start_chapter_id_index", chapterIndex);
		setResult(Activity.RESULT_OK, intent);
		ToastUtil.show(getApplicationContext(), "购买成功!");
		updateBatchVisibility(false, false);
		finish();
	}

	/**
	 * Server purchase of one chapter; the clicked view stays disabled until onFinally so it cannot
	 * be pressed twice.
	 */
	private void requestBuyChapter(String orderId) {
		new BuyOnlineChapterTask(this, book, orderId) {

			@Override
			protected void onSuccess(Object d) throws Exception {
				handleBuyResult((OnLineBuyResult) d);
			}

			@Override
			protected void onPreExecute() throws Exception {
				super.onPreExecute();
				SignleBuyActivity.this.showProgressDialog("处理中...");
				if (SignleBuyActivity.this.clickedView != null) {
					SignleBuyActivity.this.clickedView.setEnabled(false);
				}
			}

			// A null result does nothing: no flag is saved and the screen stays open.
			protected void handleBuyResult(OnLineBuyResult result) throws Exception {
				if (result != null) {
					PathUtil.savePurchasedFlag(SignleBuyActivity.this.book.getBookID(), SignleBuyActivity.checkLicense());
					SignleBuyActivity.this.onBuySuccess(getChapterId(), getChapterIndex());
				}
			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				// A cancelled operation is ignored. A server-side GoldCoinTooLittleException
				// repeats the local short-balance path using the task's needed coin count; other
				// errors go to the default handler.
				if (e instanceof OperationCanceledException) {
				} else if (e instanceof GoldCoinTooLittleException) {
					SignleBuyActivity.this.pendingOrderId = getChapterId();
					SignleBuyActivity.this.setLastBuyType(LastBuyType.signle_buy);
					SignleBuyActivity.this.setBuyConfig(getNeedCoin(), 1);
					// 如果批量购买面板展开，先收起
					if (SignleBuyActivity.this.batchBuyLayout.getVisibility() == View.VISIBLE) {
						SignleBuyActivity.this.hideBatchPanel();
					}
					// 弹出充值对话框
					SignleBuyActivity.this.showRechargePanel();
				} else {
					super.onException(e);
				}
			}

			@Override
			protected void onFinally() throws RuntimeException {
				// Runs on every outcome, so the button and dialog are always restored.
				if (SignleBuyActivity.this.clickedView != null) {
					SignleBuyActivity.this.clickedView.setEnabled(true);
				}
				SignleBuyActivity.this.closeProgressDialog();
			};

		}.execute();

	}

	@Override
	public void onOpenVip(OnLineChapterInfo purchaseChapterInfo) {
		// An unknown chapter maps to position 0; request code 2 routes the VIP result into
		// onActivityResult.
		int purchaseChapterIndex = indexOfChapter(purchaseChapterInfo);
		Intent intent = OpenVipActivity.createIntent(this, purchaseChapterIndex, "单章购买");
		this.startActivityForResult(intent, 2);
	}

	@Override
	public void onBatchBuy(OnLineChapterInfo currentChapterInfo) {
		// Batch buy here only refreshes the balance shown in the view.
		refreshUserBalance();
	}

	// 购买章节点击的view
	@Override
	public void onBuyClick(View view, OnLineChapterInfo currentChapterInfo, Bundle data) {
		this.clickedView = view;
		buyChapter(currentChapterInfo);
	}

	@Override
	public void onAutoBuyChanged(boolean isPurchased) {
		// Updates the shared static flag and persists it for this book.
		bookPurchased = isPurchased;
		PathUtil.savePurchasedFlag(book.getBookID(), isPurchased);
	}

	@Override
	public void refreshUserToken() {
		// Token load whose handling stays in LoadTokenTask; the override just passes the value to
		// it.
		new LoadTokenTask(this) {

			@Override
			protected void onSuccess(Object d) throws Exception {
				setToken((String) d);
			}

			protected void setToken(String token) throws Exception {
				super.onSuccess(token);
			}

		}.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		shownChapters.clear();
	}

	/**
	 * 章节切换时回调，免费或已购买的章节直接返回阅读
	 */
	@Override
	public void onChapterSelected(OnLineChapterInfo chapterInfo) {
		// Returns to the reader only when the chapter can be read: free, inside the discount's
		// free range, already downloaded, or in the bought map. Otherwise the screen stays so the
		// user can buy.
		if (chapterInfo == null || book == null) {
			return;
		}
		if (!shownChapters.containsKey(chapterInfo.getId())) {
			AnalyticsUtil.trackEvent("Read_Single_PV", "文字");
			shownChapters.put(chapterInfo.getId(), "-");
		}
		if (chapterInfo.getCoin() <= 0) {
			// 免费章节
			updateBuyInfo2(indexOfChapter(chapterInfo));
			return;
		}

		// For a discounted book with tag 6, chapters whose chapterIndex is at most
		// getFreeChaperNum are free. Example: free number 10 and chapterIndex 8 returns to
		// reading; 11 falls through.
		if (book.hasYouHui() && book.getBookTag() == 6 && chapterInfo.getChapterIndex() <= book.getFreeChaperNum()) {
			// 打折且免费的章节
			updateBuyInfo2(indexOfChapter(chapterInfo));
			return;
		}
		File tmpFile = new File(PathUtil.chapterFilePath(book.getBookID(), chapterInfo.getId()));
		// Counts as downloaded only when the path is a regular file longer than 10 bytes.
		boolean fl1 = tmpFile.exists() && tmpFile.isFile() && tmpFile.length() > 10;

		boolean fl2 = buyedChapterMap != null && buyedChapterMap.containsKey(chapterInfo.getId());
		if (!fl1 && !fl2) {
			return;
		}
		updateBuyInfo2(indexOfChapter(chapterInfo));
	}

	/**
	 * The argument is a position in chapterList, not a chapter id; it becomes the result extra and
	 * the screen closes.
	 */
	private void updateBuyInfo2(int startChapterId) {
		Intent intent = new Intent();
		intent.putExtra("start_chapter_id_index", startChapterId);
		setResult(Activity.RESULT_OK, intent);
		this.finish();
	}

	/**
	 * 章节在列表中的位置，找不到时返回0
	 */
	private int indexOfChapter(OnLineChapterInfo chapterInfo) {
		// Returning 0 on a miss means an unknown chapter opens the first list entry.
		if (chapterInfo == null || chapterList == null) {
			return 0;
		}
		for (int i = 0; i < chapterList.size(); i++) {
			OnLineChapterInfo info = chapterList.get(i);
			// Ids compare without case, as in the selection search in setChapterInfos.
			if (info.getId().equalsIgnoreCase(chapterInfo.getId())) {
				return i;
			}
		}
		return 0;
	}

	public HashMap<String, String> getBuyedChapterMap() {
		return this.buyedChapterMap;
	}

	/**
	 * Reads purchase history from local file only, and starts the chapter list load when it
	 * arrives.
	 */
	private void loadRechargeConfig() {
		// 从文件加载已购买章节记录，之后加载章节列表
		new BuyedListLoadTask(this, this.book.getBookID(), Request_Type_For_Buyed_List.load_by_file) {

			@Override
			protected void onSuccess(Object d) throws Exception {
				setBuyHistory((HashMap<String, String>) d);
			}

			@Override
			protected void setBuyHistory(HashMap<String, String> buyHistory) throws Exception {
				super.setBuyHistory(buyHistory);
				// Stored before the chapter list loads so onChapterSelected can consult it once
				// the view exists.
				SignleBuyActivity.this.buyedChapterMap = buyHistory;
				SignleBuyActivity.this.loadChaptersAndShowBuyView();
			}

		}.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the balance each time the screen resumes, only for a user with a non-empty id.
		User user = UserUtil.getCurrentUser();
		if (user != null && StringUtil.isNotEmpty(user.getUserID())) {
			startDownloadBook(user.getUserID());
		}
	}

	@Override
	protected void startDownloadBook(String userId) {
		if (userLoading) {
			return;
		}
		userLoading = true;
		new LoadUserBuyTask(this, userId) {

			@Override
			protected void onSuccess(Object d) throws Exception {
				updateUserInfo((User) d);
			}

			protected void updateUserInfo(User u) throws Exception {
				if (u == null) {
					return;
				}
				// A balance that arrives before the view is built is dropped; the next onResume
				// fetches it again.
				if (SignleBuyActivity.this.buyView == null) {
					return;
				}
				SignleBuyActivity.this.buyView.updateGoldNumberForBuyView((int) u.getAndroidGoldNum(), u.getCoupon());
			}

			@Override
			protected boolean shouldShowProgress() {
				return false;
			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				SignleBuyActivity.this.userLoading = false;
			};
		}.execute();
	}

	@Override
	public void executeEvent(final BaseEvent event) {
		super.executeEvent(event);
		// Handled on the UI thread. A "_gold_" entry in the event extras triggers a recharge
		// source record. Parse failures are caught and printed so the refresh after it still runs.
		if (event.getWhat() == SettingService.EVENT_TYPE_1) {
			postRunOnUi(new UITask(this, event) {

				@Override
				public void run() {

					try {
						// 如果充值成功，提交数据
						BaseEvent e = (BaseEvent) getData();
						if (e != null) {
							Map asyncMap = e.getExtra();
							if (asyncMap != null && asyncMap.containsKey("_gold_")) {
								// 提交充值的数据
								TempUserSourceParam t = TempUserSourceParam.createByRecharge(SignleBuyActivity.this.getBook().getBookID(), "1");
								// Gold and money arrive as strings and are parsed; a missing or
								// non-numeric "_money_" throws into the catch below.
								t.setGold(Integer.parseInt((String) asyncMap.get("_gold_")));
								t.setMoney(Float.parseFloat((String) asyncMap.get("_money_")));
								SFHelper.submit(t);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					User user = UserUtil.getCurrentUser();

					if (user != null) {
						new LoadUserBuyTask(getContext(), user.getUserID()) {
							@Override
							protected void onPreExecute() throws Exception {
								super.onPreExecute();
								SignleBuyActivity.this.showProgressDialog("");
							}

							@Override
							protected void onFinally() throws RuntimeException {
								super.onFinally();
								SignleBuyActivity.this.closeProgressDialog();
								// Placed in onFinally, so the pending purchase is retried even
								// when the user reload fails.
								if (SignleBuyActivity.this.lastBuyType == LastBuyType.signle_buy) {
									SignleBuyActivity.this.requestBuyChapter(SignleBuyActivity.this.pendingOrderId);
								} else if (SignleBuyActivity.this.lastBuyType == LastBuyType.batch_buy) {
									SignleBuyActivity.this.batchBuyOrDownload(SignleBuyActivity.this.chapterCount);
								}
							}
						}.execute();
					}

				}
			});
		}

	}

	@Override
	protected int batchBuyOrDownload(int buyCount) {
		int retVal = 0;
		if (chapterList == null || chapterList.size() == 0) {
			ToastUtil.show(this, "onLineChapterInfoList is empty");
			return retVal;
		}
		if (buyCount == 0) {
			ToastUtil.show(this, "buyCount == 0");
			return retVal;
		}
		List<OnLineChapterInfo> downloadList = new ArrayList<OnLineChapterInfo>();
		List<OnLineChapterInfo> buyChapterList = new ArrayList<OnLineChapterInfo>();
		// START 计算需要购买金额
		int buyTotalCoin = 0;
		int startIndex = this.selectedIndex;
		// 批量购买从哪里开始对应的orderId
		String orderId = chapterList.get(selectedIndex).getId();
		// Position returned to the reader after a successful batch purchase.
		int batchStartIndex = this.selectedIndex;
		int totalSize = chapterList.size();
		// 记录当前开始章节,成功回调时返回到阅读界面
		int currentStartOrderIndex = batchStartIndex;
		for (int i = startIndex; i < totalSize; i++) {
			OnLineChapterInfo curInfo = chapterList.get(i);
			if (curInfo.getCoin() <= 0) {// 免费章节,加入下载列表
				downloadList.add(curInfo);
				continue;
			}
			if (BookReadingActivityNew.isPurchased(curInfo.getId())) {// 已购买
				// 已购买的章节,可以进入下载队列
				downloadList.add(curInfo);
			} else {
				// With buyCount negative the stop test passes after the first paid chapter.
				buyChapterList.add(curInfo);
				buyTotalCoin += curInfo.getCoin();
				// 收费的章节
				if (buyChapterList.size() != 0 && buyChapterList.size() >= buyCount) {
					break;
				}
			}
		}

		// A book score of exactly 0 only queues downloads and returns how many were queued;
		// nothing is bought.
		float p = getBook().getBookScore();
		if (p == 0) {// 免费;
			if (downloadList.size() > 0) {
				User user = UserUtil.getCurrentUser();
				String userID = user == null ? "" : user.getUserID();
				for (OnLineChapterInfo info : downloadList) {
					ChapterDownloadTask.sendDownloadEvent(this, null, info, userID, getBook());
				}
				ToastUtil.show(this, "已加入到下载列表!");
			}
			return downloadList.size();
		}

		int needBuyCount = buyChapterList.size();// 需要购买的章节数
		// Return value is the number of chapters to buy, or 0 when the balance is short.
		retVal = needBuyCount;
		// END 计算需要购买金额

		int realCointCount = calculateChapterPrice(buyChapterList, buyTotalCoin, getBook());

		// The price from calculateChapterPrice, not the raw sum, is compared with the balance and
		// sent to BuyChaptersTask.
		if (needBuyCount > 0) {
			int goldNumber = 0;
			int coupon = 0;
			User user = UserUtil.getCurrentUser();
			if (user != null) {
				goldNumber = (int) user.getAndroidGoldNum();
				coupon = user.getCoupon();
			}

			// VIP free time on a VIP book skips only the balance check; the purchase task still
			// runs with the computed price.
			VipInfo vipInfo = UserUtil.getVipInfo();
			// VIP书籍且用户在VIP免费期内时，不需要考虑金额
			boolean isFree = (getBook().isVip()) && (vipInfo != null && vipInfo.getVipFreeTime() > 0);
			// 金币不足
			if (!isFree && (goldNumber + coupon) < realCointCount) {
				// Mode 2 is the value the batch paths pass to setBuyConfig, against 1 in the
				// single-chapter paths.
				setBuyConfig(realCointCount, 2);
				// 如果批量购买面板展开，先收起
				if (batchBuyLayout.getVisibility() == View.VISIBLE) {
					hideBatchPanel();
				}
				// 金币不足 更新界面 显示批量购买界面
				updateBatchBuyView(buyChapterList, buyTotalCoin, getBook());
				return 0;
			}

			// On a true result each bought chapter is queued for download through the default
			// message sender and marked purchased, then onBuySuccess returns the starting
			// position.
			new BuyChaptersTask(this, book, buyChapterList, realCointCount) {
				@Override
				protected void onSuccess(Object d) throws Exception {
					handleBatchBuyResult((Boolean) d);
				}

				protected void onPreExecute() throws Exception {
					super.onPreExecute();
					SignleBuyActivity.this.showProgressDialog("处理中...");
				}

				protected void handleBatchBuyResult(Boolean result) throws Exception {
					super.onSuccess(result);
					if (result) {
						User user = UserUtil.getCurrentUser();
						String userID = user == null ? "" : user.getUserID();
						for (OnLineChapterInfo info : getBuyChapters()) {
							ChapterDownloadTask.sendDownloadEvent(BaseApplication.getDefaultMessageSender(), null, info, userID, getBuyBook());
							BookReadingActivityNew.markPurchased(info.getId());
						}

						String tip = isDownloadOnly() ? "下载成功" : "购买成功!";
						ToastUtil.show(SupperApplication.getInstance(), tip);

						SignleBuyActivity.this.onBuySuccess(orderId, currentStartOrderIndex);
					}
				}

				@Override
				protected void onException(Exception e) throws RuntimeException {
					if (e instanceof GoldCoinTooLittleException) {
						// Server-reported short balance reopens the batch view with the task's own
						// chapter list.
						SignleBuyActivity.this.setBuyConfig(getBuyCount(), 2);
						if (SignleBuyActivity.this.batchBuyLayout.getVisibility() == View.VISIBLE) {
							SignleBuyActivity.this.hideBatchPanel();
						}
						SignleBuyActivity.this.updateBatchBuyView(getBuyChapters(), getBuyCount(), SignleBuyActivity.this.getBook());
					} else {
						super.onException(e);
					}

				}

				protected void onFinally() throws RuntimeException {
					super.onFinally();
					SignleBuyActivity.this.closeProgressDialog();
				}
			}.execute();
		}
		return retVal;
	}

	@Override
	public int getStartChapterIndex() {
		return selectedIndex;
	}

	@Override
	public OnLineChapterInfo setBuyMode(int buyWitch) {
		return this.chapterList.get(buyWitch);
	}

	@Override
	public Book getBook() {
		return book;
	}

	@Override
	public int getTotalChapterCount() {
		// Reports 0 until the chapter list has loaded.
		return chapterList != null ? chapterList.size() : 0;
	}

}
