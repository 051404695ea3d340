package com.pelverix.activity;

import android.accounts.OperationCanceledException;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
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

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.SpeechUtility;
import com.pelverix.R;
import com.pelverix.adapter.SearchResultAdapter;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.ChapterProvider;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderCallback;
import com.pelverix.core.old.LegacyReaderCallback;
import com.pelverix.core.old.ReaderHelper;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.enums.BookDBStatus;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.model.SpeakerModel;
import com.pelverix.model.SpeakerResultParent;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.model.temp.SF;
import com.pelverix.task.BuyBookTask;
import com.pelverix.task.BuyChaptersTask;
import com.pelverix.task.CheckBuyedTask;
import com.pelverix.task.CheckVipTask;
import com.pelverix.task.ChapterDownloadTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.ReglexUtil;
import com.pelverix.util.TTSHelper;
import com.pelverix.util.UserUtil;
import com.pelverix.util.AnalyticsUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class BookReadingActivityNew extends R2cActivity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ReaderCallback, ChapterProvider, LegacyReaderCallback {
    static final int REQUEST_CODE = 34;
    View bottomBar;
    SeekBar progressSeekBar;
    ImageView buyButton3;
    RadioGroup themeGroup;
    View brightnessPanel;
    RadioButton styleRadio1;
    RadioButton styleRadio2;
    RadioButton styleRadio3;
    RadioButton styleRadio4;
    ImageView speedUpImage;
    ImageView speedDownImage;
    ImageView playPauseImage;
    TextView speakerName1;
    TextView speakerName2;
    TextView speakerName3;
    RadioGroup fontSizeGroup;
    RadioGroup colorGroup;
    View closeButton;
    View topBar;
    private volatile SimpleReaderView readerView;
    View chapterPanel;
    private Animator rotateOpenAnimator;
    private Animator rotateCloseAnimator;
    ProgressBar loadingBar;
    ProgressBar chapterBar;
    ImageView coverImage2;
    ImageView backImage;
    ViewGroup menuContainer;
    TextView titleText;
    TextView pageText;
    SeekBar brightnessSeekBar;
    SeekBar fontSizeSeekBar;
    GridView chapterGrid;
    TextView moreSetting;
    ViewGroup bottomContainer2;
    View bottomMenuDir;
    View arrowView;
    View bottomMenuYunyin;
    TextView titleText2;
    private volatile Book book = null;
    SearchResultAdapter searchAdapter = null;
    private volatile AtomicLong elapsedSeconds;
    private volatile TTSHelper ttsHelper;
    ScheduledExecutorService scheduler;
    ScheduledFuture scheduledTask;
    public static final Location location = new Location(BookReadingActivityNew.class.getName());
    SparseArray<TextView> speakerViews;
    private volatile String bookKey;
    private static List<ChapterInfo> chapterList = null;

    public static class SearchResultHandler extends Handler {

		private WeakReference<SearchResultAdapter> adapterRef = null;

		public SearchResultHandler(SearchResultAdapter adapter) {
			super();
			if (adapter != null) {
				this.adapterRef = new WeakReference<SearchResultAdapter>(adapter);
			}
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (adapterRef != null && adapterRef.get() != null) {
				SearchResultAdapter adapter = adapterRef.get();
				// The search-result message is applied only while the adapter is still reachable;
				// the weak reference keeps this handler from holding the adapter alive.
				if (msg.what == 1380095568) {
					adapter.addItem((ReglexUtil.SearchResult) msg.obj, null);
					adapter.notifyDataSetChanged();
					return;
				}

			}
			// This message is handled even when no adapter is set; arg1 == 1 means the book exists
			// in the database, any other value means it does not.
			if (msg.what == 123456) {
				setBookDbStatus(msg.arg1 == 1 ? BookDBStatus.exists : BookDBStatus.unexists);
			}
		}

	}

	/**
	 * Files of 10 bytes or less count as not cached, so an empty or truncated chapter file is
	 * fetched again.
	 */
	private boolean isChapterCached(OnLineChapterInfo cii) {
		File f = new File(PathUtil.getChapterFilePath(book.getBookID(), cii.getId()));
		if (f.exists() && f.isFile() && f.length() > 10) return true;
		return false;
	}

	@Override
	protected void updateBuyInfo2(int totalBuyCount) {
		if (book == null) {
			return;
		}
		new BuyBookTask(this, book, totalBuyCount) {
			@Override
			protected void onSuccess(Object t) throws Exception {
				onBuyResult((Boolean) t);
			}

			protected void onBuyResult(Boolean buyResult) throws Exception {
				if (!buyResult) {
					ToastUtil.show(getContext(), "购买失败");
				} else {
					User user = getUser();
					String userID = user.getUserID();
					BookDetailsActivity.logPurchase(BookReadingActivityNew.this.getApplicationContext(), userID, getBookID(), getBook().getBookScore(), getBuyCount());
					// The position is taken before onPurchased and the reopen, so reading resumes
					// at the same place after purchase. buildReadRecord is the fallback when the
					// view has no record.
					ReadRecord oldBookRecord = readerView != null ? readerView.getCurrentReaderRecord() : null;
					if (oldBookRecord == null) {
						oldBookRecord = buildReadRecord();
					}
					onPurchased(userID);
					openBookWithRecord(oldBookRecord, false);
					setBuyButtonVisible2(false, "procressBuyBookForOld()");
				}
			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				// A cancelled operation is dropped silently. Too few coins opens the recharge
				// dialog instead of the generic error handling.
				if (!(e instanceof OperationCanceledException)) {
					if (e instanceof GoldCoinTooLittleException) {
						showRechargeDialog();
					} else {
						super.onException(e);
					}
				}
			}

		}.execute();
	}

	private void checkIsBuyed(String bookID) {
		new CheckBuyedTask(this, bookID) {
			@Override
			protected void onSuccess(Object t) throws Exception {
				onBuyedResult((Boolean) t);
			}

			protected void onBuyedResult(Boolean buyResult) throws Exception {
				// A VIP book with remaining free time hides the buy button whatever the purchase
				// check returned.
				if (BookReadingActivityNew.this.book != null && BookReadingActivityNew.this.book.isVip()) {
					VipInfo vipInfo = UserUtil.getVipInfo();
					if (vipInfo != null) {
						if (vipInfo.getVipFreeTime() > 0) {
							setBuyButtonVisible2(false, "checkIsBuyedForOld()");
							return;
						}
					}
				}
				// A null result counts as not bought.
				if (buyResult != null && buyResult) {
					setBuyButtonVisible2(false, "checkIsBuyedForOld()");
				} else {
					setBuyButtonVisible2(true, "checkIsBuyedForOld()");
				}
			}
		}.execute();
	}

    /**
     * Without the speech service only the install dialog is shown. Otherwise it initialises the
     * helper on first use, or restarts it if it is idle, and then toggles the bottom menu.
     */
    private void toggleTts() {
        if (!checkSpeechService()) {
            TTSHelper.showInstallDialog(this);
            return;
        }

        if (ttsHelper == null || !ttsHelper.isInited()) {
            initTts((LinkedBlockingQueue) null);
        } else if (ttsHelper != null) {
            if (!ttsHelper.isRunning()) {
                restartSpeech();
            }
        }
        toggleBottomMenu();
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition has to come after super.finish() for the exit animation to
        // apply.
        if (UserUtil.getSystemConfig().getA4() == 1) {
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        }
    }

    /**
     * Maps 15, 30, 60 or 90 minutes to its radio button; any other value gives null.
     */
    private RadioButton getTimerButton(int minutes) {
        if (minutes == 15) {
            return styleRadio1;
        } else if (minutes == 30) {
            return styleRadio2;
        } else if (minutes == 60) {
            return styleRadio3;
        } else if (minutes == 90) {
            return styleRadio4;
        }
        return null;
    }

    private void ensureTimerExecutor() {
        if (scheduler == null) {
            scheduler = new ScheduledThreadPoolExecutor(1);
        }
    }

    private void startTimer(int minutes) {
        // Cancels any running countdown but keeps the executor, so changing the duration reuses
        // its single thread.
        stopTimer(false);
        ensureTimerExecutor();
        try {
            // Ticks once a second with no initial delay.
            scheduledTask = scheduler.scheduleAtFixedRate(new CountdownTask(minutes), 0, 1, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopTimer(boolean isReset) {

        if (scheduledTask != null) {
            try {
                scheduledTask.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A reset also shuts the executor down and drops it, so ensureTimerExecutor builds a new
        // one next time, and it unchecks every duration button.
        if (isReset) {
            if (scheduler != null) {
                try {
                    scheduler.shutdownNow();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            scheduler = null;
            styleRadio1.setChecked(false);
            styleRadio2.setChecked(false);
            styleRadio3.setChecked(false);
            styleRadio4.setChecked(false);
        }

        styleRadio1.setText("15分钟");
        styleRadio2.setText("30分钟");
        styleRadio3.setText("60分钟");
        styleRadio4.setText("90分钟");
    	// elapsedSeconds must already be set before any stop; both a restart and a reset count
    	// from zero.
    	elapsedSeconds.set(0);
    }


    /**
     * Stops speech and restarts it from the record where it stopped, so a new speaker takes effect
     * from the current position. If there is no record, speech stays stopped.
     */
    private void refreshTtsPage() {
        if (ttsHelper != null) {
            if (ttsHelper != null && ttsHelper.isRunning()) {
                ttsHelper.stop();
                PageInfoPositionRecord pageInfoPositionRecord = ttsHelper.getCurrentRecord();
            	if(pageInfoPositionRecord!=null){
            		ttsHelper.setStartRecord(pageInfoPositionRecord);
            		readerView.reDraw(pageInfoPositionRecord);
            		ttsHelper.start();
            	}
            }

        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == this.themeGroup) {
            int selectedMinutes = 0;
            if (checkedId == R.id.layout_reader_yuyin_time_15) {
                selectedMinutes = 15;
                styleRadio1.setChecked(true);
            } else if (checkedId == R.id.layout_reader_yuyin_time_30) {
                selectedMinutes = 30;
                styleRadio2.setChecked(true);
            } else if (checkedId == R.id.layout_reader_yuyin_time_60) {
                selectedMinutes = 60;
                styleRadio3.setChecked(true);
            } else if (checkedId == R.id.layout_reader_yuyin_time_90) {
                selectedMinutes = 90;
                styleRadio4.setChecked(true);
            }
            // Only one of the four known buttons starts a timer and logs the chosen interval; any
            // other id does nothing.
            if (selectedMinutes > 0) {
                startTimer(selectedMinutes);
                Map<String, String> analyticsParams = new HashMap<String, String>();
                analyticsParams.put("Speaking_TimeInterval", selectedMinutes+"");
                AnalyticsUtil.onEvent(this, "Speaking_TimeInterval", analyticsParams);
            }
        } else if (group == this.colorGroup) {
            applyShareTemplate();
        } else if (group == this.fontSizeGroup) {
            showShareTemplate(checkedId);
        }
    }

    private void bindSpeakerViews() {
        speakerViews.put(speakerName1.getId(), speakerName1);
        speakerViews.put(speakerName2.getId(), speakerName2);
        speakerViews.put(speakerName3.getId(), speakerName3);
        brightnessPanel.setOnClickListener(this);
        speakerName1.setOnClickListener(this);
        speakerName2.setOnClickListener(this);
        speakerName3.setOnClickListener(this);
        speedUpImage.setOnClickListener(this);
        speedDownImage.setOnClickListener(this);
        playPauseImage.setOnClickListener(this);
    }

    /**
     * Acts only when shouldTipSpeed is true. The speaker name comes from the view's tag, and an
     * empty tag leaves everything unchanged.
     */
    public void selectSpeaker(TextView textView, boolean shouldTipSpeed) {
        if (shouldTipSpeed) {
            String tmpSpeaker = (String) speakerViews.get(textView.getId()).getTag();

            if (!StringUtil.isEmpty(tmpSpeaker)) {
                bookKey = tmpSpeaker;
                if (ttsHelper != null) {
                    ttsHelper.setSpeaker(tmpSpeaker);
                }
                refreshTtsPage();
                int count = speakerViews.size();
                for (int i = 0; i < count; i++) {
                    TextView item = speakerViews.valueAt(i);
                    if (item.getId() == textView.getId()) {
                        item.setSelected(true);
                    } else {
                        item.setSelected(false);
                    }
                }
                Map<String, String> tmpMap = new HashMap<String, String>();
                tmpMap.put("Speaking_VoiceName", tmpSpeaker);
                AnalyticsUtil.onEvent(this, "Speaking_VoiceName", tmpMap);
            }
        }
    }

    private void saveSpeaker(String model) {
        UserUtil.addRecentSpeaker(model);
    }

    private void loadSpeakers() {
        SpeechUtility tmpXunfei = SpeechUtility.getUtility();

        if (tmpXunfei == null) return;

        String config = tmpXunfei.getParameter("tts");

        if (StringUtil.isEmpty(config)) return;

        SpeakerResultParent parent = null;

        try {
            parent = GsonUtil.getGson().fromJson(config, new TypeToken<SpeakerResultParent>() {
            }.getType());
        } catch (JsonSyntaxException e1) {
            e1.printStackTrace();
        }

        if (parent == null || parent.getResult() == null) return;

        List<SpeakerModel> speakerList = parent.getResult().getTts();

        if (speakerList == null || speakerList.size() == 0) return;

        int speakerListItemCount = speakerList.size();

        Map<String, SpeakerModel> cfgSpeakerMap = new HashMap<String, SpeakerModel>();

        String defaultSpeaker = null;

        StringBuilder sb = new StringBuilder();

        // Walks the config list backwards, so when several entries are marked selected, or share a
        // name, the one nearest the front wins.
        for (int i = speakerListItemCount - 1; i >= 0; i--) {
            SpeakerModel model = speakerList.get(i);
            cfgSpeakerMap.put(model.getName(), model);

            if ("1".equals(model.getSelected())) {
                defaultSpeaker = model.getName();
            }
            sb.append(model.getNickname() + ",");
        }
        LogUtil.e(tag, "speakerList.size()=" + speakerList.size() + ",speakerList=" + sb.toString());

        // With no entry marked "1", the fixed name "xiaojing" becomes the default speaker.
        if (defaultSpeaker == null) {
            defaultSpeaker = "xiaojing";
        }

        if (!defaultSpeaker.equals(UserUtil.getDefaultSpeaker())) {
            // 讯飞默认的发言人发生变化
            UserUtil.setDefaultSpeaker(defaultSpeaker);
            // 保存最新的发言人
            saveSpeaker(defaultSpeaker);
        }

        // bookKey is only filled from the default when empty, so a choice made by the user or
        // restored from saved state is kept.
        if (StringUtil.isEmpty(bookKey)) {
            bookKey = defaultSpeaker;
        }

        if (ttsHelper != null) {
            ttsHelper.setSpeaker(bookKey);
        }

        List<String> speakers = UserUtil.getRecentSpeakers();

        if (speakers.size() == 0) {
            saveSpeaker(defaultSpeaker);
        }

        Map<String, String> tmpSpeakerMap = UserUtil.toSpeakerMap(speakers);

        // Pads the recent list to three names in config order, skipping names already present.
        // Example: recent [a, b], config [c, d, e] gives [a, b, c].
        if (speakers.size() < 3) {
            for (int i = 0; i < speakerListItemCount; i++) {
                String name = speakerList.get(i).getName();
                if (speakers.size() < 3 && !tmpSpeakerMap.containsKey(name)) {
                    speakers.add(name);
                    tmpSpeakerMap.put(name, name);
                }
                if (speakers.size() >= 3) {
                    break;
                }
            }
        }

        // Moves the default speaker to the front. Example: [a, b, c] with default d becomes [d, a,
        // b, c]. The list can reach four names, but only the first three fill slots.
        if (tmpSpeakerMap.containsKey(defaultSpeaker)) {
            speakers.remove(defaultSpeaker);
        }

        speakers.add(0, defaultSpeaker);
        tmpSpeakerMap.put(defaultSpeaker, defaultSpeaker);

        boolean tmp = ttsHelper != null && ttsHelper.isRunning();

        LogUtil.e(tag, "defaultSpeaker=" + defaultSpeaker + ",curTmpSpeaker=" + bookKey + ",isRunning=" + tmp);

        // SparseArray.valueAt follows ascending key order, so slots are filled by ascending view
        // id, not by the speakerName1..3 field order. bindSpeakerViews must have run first,
        // because three entries are needed here.
        for (int i = 0; i < 3; i++) {
            TextView textView = speakerViews.valueAt(i);
            SpeakerModel model = null;

            if (i < speakers.size()) {
                model = cfgSpeakerMap.get(speakers.get(i));
            }

            // An empty slot is hidden but keeps its space, and its tag is cleared so selectSpeaker
            // ignores clicks on it.
            if (model == null) {
                textView.setVisibility(View.INVISIBLE);
                textView.setText("");
                textView.setTag("");
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(model.getNickname());
                textView.setTag(model.getName());
            }

            // While speech is stopped the default speaker is highlighted; only a running session
            // highlights bookKey.
            String currentSpeaker = defaultSpeaker;

            if (tmp) {
                currentSpeaker = StringUtil.isNotEmpty(bookKey) ? bookKey : defaultSpeaker;
            }

            if (model != null && currentSpeaker.equalsIgnoreCase(model.getName())) {
                textView.setSelected(true);
            } else {
                textView.setSelected(false);
            }
        }


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The speaker is stored before super runs so it goes into the saved state.
        if (outState == null) {
            outState = new Bundle();
        }
        if (StringUtil.isNotEmpty(bookKey)) {
            outState.putString("cur_tmp_speaker", bookKey);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A restored value never overwrites a speaker that has already been set.
        if (savedInstanceState != null && StringUtil.isEmpty(bookKey)) {
            bookKey = savedInstanceState.getString("cur_tmp_speaker");
        }
    }

    @Override
    protected SF getPageSf() {
        if (getBook() != null) {
            return getBook().getBookSF();
        }
        return super.getPageSf();
    }

    private void showLoading(String msg) {
        super.showProgressDialog(msg);
    }

    private void hideLoading() {
        super.closeProgressDialog();
    }

    @Override
    protected int batchBuyOrDownload(int buyCount) {
        ReaderHelper helper = readerView.getHelper();
        int totalChapterSize = helper.getChapterSize();
        if (totalChapterSize == 0) {
            ToastUtil.show(this, "helper.getChapterSize() is 0");
            return 0;
        }
        if (buyCount == 0) {
            ToastUtil.show(this, "buyCount == 0");
            return 0;
        }
        if (!NetworkUtil.isAvailable(this)) {
            showNetWorkDialog("提示", "网络已断开,请设置网络");
            return 0;
        }

        attachSF(getBook());

        List<OnLineChapterInfo> dataList = new ArrayList<OnLineChapterInfo>();
        List<OnLineChapterInfo> notNeedBuy = new ArrayList<OnLineChapterInfo>();

        // Stays 0 if the current page cannot be read, so the scan then starts from the first
        // chapter.
        int currentChapterIndex = 0;
        try {
            currentChapterIndex = readerView.getCurPageInfo().getChapterPosition().getChapterIndex();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int realDataCoin = 0;
        // Free and already bought chapters go to notNeedBuy, and paid unbought ones go to
        // dataList. The scan stops once buyCount paid chapters are collected, so notNeedBuy only
        // covers chapters before that point.
        for (int i = currentChapterIndex; i < totalChapterSize; i++) {
            ChapterInfo tmpChapter = (ChapterInfo) helper.getChapterList().get(i);
            OnLineChapterInfo itemData = tmpChapter.getOnLineChapterInfo();
            if (itemData.getCoin() <= 0) {
                notNeedBuy.add(itemData);
            } else {
                // 判断是否已经购买
                boolean tmp = isPurchased(itemData.getId());
                if (tmp) {
                    notNeedBuy.add(itemData);
                } else {
                    dataList.add(itemData);
                    realDataCoin += itemData.getCoin();
                    if (dataList.size() >= buyCount) {
                        break;
                    }
                }
            }
        }

        // A book with score 0 only queues the free or bought chapters for download; the return
        // value is then their count, not a purchase count.
        if (getBook().getBookScore() == 0) {
            if (notNeedBuy.size() > 0) {
                User user = UserUtil.getUser();
                String userID = user != null ? user.getUserID() : "";
                for (OnLineChapterInfo info : notNeedBuy) {
                    ChapterDownloadTask.sendDownloadEvent(this, null, info, userID, getBook());
                }

                ToastUtil.show(this, "已加入到下载列表!");
                hideBatchPanel();
            }
            return notNeedBuy.size();
        }

        final int buyCnt = dataList.size();

        int totalCoin = calculateChapterPrice(dataList, realDataCoin, getBook());

        if (buyCnt > 0) {
            User user = UserUtil.getUser();
            int c1 = 0;
            int c2 = 0;
            if (user != null) {
                c1 = (int) user.getAndroidGoldNum();
                c2 = user.getCoupon();
            }

            boolean showBuyDialog = false;

            VipInfo vipInfo = UserUtil.getVipInfo();
            // A VIP book with remaining free time skips the balance check and goes straight to
            // purchase.
            if (getBook().isVip()) {
                if (vipInfo != null && vipInfo.getVipFreeTime() > 0) {
                    showBuyDialog = true;
                }
            }

            // Gold and coupons together must cover the price. Example: 30 gold plus 10 coupons
            // against a price of 50 shows the recharge state and returns 0.
            if (!showBuyDialog && c1 + c2 < totalCoin) {
                setBuyConfig(totalCoin, 2);
                if (batchBuyLayout.getVisibility() == View.VISIBLE) {
                    hideBatchPanel();
                }
                updateBatchBuyView(dataList, realDataCoin, getBook());
                return 0;
            } else {
                // 网络是否可用
                if (!NetworkUtil.isAvailable(this)) {
                    showNetWorkDialog("提示", "网络已断开,请设置网络");
                    return 0;
                }
                // Copied to a final local so the task callback can reopen the book at the chapter
                // where the scan began.
                final int startIndex = currentChapterIndex;

                new BuyChaptersTask(this, getBook(), dataList, totalCoin) {

                    @Override
                    protected void onSuccess(Object t) throws Exception {
                        onBuyChaptersResult((Boolean) t);
                    }

                    @Override
                    protected void onPreExecute() throws Exception {
                        super.onPreExecute();
                        BookReadingActivityNew.this.showLoading("处理中...");
                    }

                    protected void onBuyChaptersResult(Boolean buyResult) throws Exception {
                        super.onSuccess(buyResult);
                        if (buyResult) {
                            User user = UserUtil.getUser();
                            String userID = user != null ? user.getUserID() : "";
                            List<OnLineChapterInfo> chapters = getChapters();
                            for (OnLineChapterInfo info : chapters) {
                                ChapterDownloadTask.sendDownloadEvent(BaseApplication.getDefaultMessageSender(), null, info, userID, getBook());
                            }

                            if (isAllDownloaded()) {

                            }
                            int index = startIndex;
                            ReadRecord readRecord = new ReadRecord();
                            readRecord.setChapterIndex(index);
                            readRecord.setBookID(BookReadingActivityNew.this.book.getBookID());
                            openBookWithRecord(readRecord, false);

                            startBuyTask(false);
                            hideBatchPanel();
                            hideBuyDialog();
                            onPurchased(userID);
                        }
                    }

                    @Override
                    protected void onException(Exception e) throws RuntimeException {
                        if (e instanceof GoldCoinTooLittleException) {
                            showRechargeDialog();
                        } else {
                            super.onException(e);
                        }
                    }

                    @Override
                    protected void onFinally() throws RuntimeException {
                        super.onFinally();
                        BookReadingActivityNew.this.hideLoading();
                    }
                }.execute();
            }
        } else {
            ToastUtil.show(this, "无需购买或已经购买");
        }
        // Returns the number of chapters sent to purchase, before the purchase result is known; it
        // is 0 when nothing needed buying.
        return buyCnt;
    }


    @Override
    public int getStartChapterIndex() {
        int index = 0;
        // Returns 0 when there is no reader view or helper, or when the position cannot be read.
        if (this.readerView == null || this.readerView.getHelper() == null) return 0;
        ReaderHelper rh = readerView.getHelper();
        try {
            index = rh.getCurrentChapterPosition().getChapterIndex();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
    }

    @Override
    public OnLineChapterInfo getChapterInfo(int chapterIndex) {
        // chapterList is static and shared by all instances. Out-of-range indexes and a missing
        // list give null.
        if (chapterIndex < 0 || chapterList == null || chapterIndex >= chapterList.size()) {
            return null;
        }
        ChapterInfo cio = chapterList.get(chapterIndex);
        return cio.getOnLineChapterInfo();
    }

    @Override
    public Book getBook() {
        return book;
    }

    @Override
    public int getChapterCount() {
        return this.readerView.getHelper().getChapterSize();
    }

    private void loadVip2() {
        new CheckVipTask(this) {
            @Override
            protected void onSuccess(Object t) throws Exception {
                onVipLoaded((Void) t);
            }

            protected void onVipLoaded(Void v) throws Exception {
                super.onSuccess(v);
                VipInfo vipInfo = UserUtil.getVipInfo();
                if (vipInfo != null) {
                    if (vipInfo.getVipFreeTime() > 0 && BookReadingActivityNew.this.book != null && BookReadingActivityNew.this.book.isVip()) {
                        setBuyButtonVisible2(false, "loadVip()");
                    }
                }
            }
        }.execute();
    }


    private void setBuyButtonVisible2(boolean v, String tip) {
        LogUtil.e(tag, "setBuyButtonVisible(" + v + "),from=" + tip);
        if (v) {
            buyButton3.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the layout closes the gap left by the button.
            buyButton3.setVisibility(View.GONE);
        }
    }

    private void rotateArrowOpen() {
        // The animators are built on first use and reused afterwards. They rotate the arrow
        // between 0 and 90 degrees over 200 ms.
        if (rotateOpenAnimator == null) {
            rotateOpenAnimator = ObjectAnimator.ofFloat(arrowView, "rotation", 0f, 90f);
            rotateOpenAnimator.setDuration(200);
        }
        rotateOpenAnimator.start();
    }

    private void rotateArrowClose() {
        if (rotateCloseAnimator == null) {
            rotateCloseAnimator = ObjectAnimator.ofFloat(arrowView, "rotation", 90f, 0f);
            rotateCloseAnimator.setDuration(200);
        }
        rotateCloseAnimator.start();
    }

    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                Bundle bundle = intent.getExtras();
                // Reads the level extra from the battery-changed broadcast.
                int current = bundle.getInt("level");// 获得当前电量
                batteryView.setPower(current);
            }
        }
    }

}
