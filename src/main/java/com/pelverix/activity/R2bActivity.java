/*
 * Drives a batch chapter-purchase panel for a book. After the user's balance is refreshed, it
 * scans chapters from a start index for the first one that still needs buying or downloading,
 * builds count options in a grid, and slides the panel in once its height is known. Picking an
 * option recomputes the summary: count, size, original and discounted price, balance and button
 * label. The buy button then either queues downloads for free books or submits a chapter-purchase
 * task, and a shortfall in funds goes to setBuyConfig instead. Book, chapter and index lookups are
 * overridable hooks whose defaults throw. The buying and downloading flags stop overlapping
 * book-purchase and reload tasks.
 */
package com.pelverix.activity;

import android.accounts.Account;
import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.task.AsyncTask;
import com.core.sdk.utils.ExceptionUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.NumberUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.BatchBuyAdapter;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.signlebuy.BuyView;
import com.pelverix.enums.ACTION_TYPE;
import com.pelverix.enums.LastBuyType;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.holder.CheckState;
import com.pelverix.model.AppContast;
import com.pelverix.model.BatchBuyItem;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.model.temp.SF;
import com.pelverix.service.SettingService;
import com.pelverix.task.ChapterDownloadTask;
import com.pelverix.task.BuyAllTask;
import com.pelverix.task.BuyBookTask;
import com.pelverix.task.BuyChaptersTask;
import com.pelverix.task.LoadUserBuyTask;
import com.pelverix.task.online.ChapterStatusCodes;
import com.pelverix.task.pv.AddDGTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserUtil;
import com.pelverix.util.AnimationUtil;
import com.pelverix.util.AnalyticsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.pelverix.api.BookApi;

/**
 *R2b 表示一个  Activity的继承线
 @see R2aActivity
 */
public class R2bActivity extends R2aActivity {
    /**
     * Measured pixel height of batchBuyLayout. It stays 0 until refreshUserBalance or
     * executeMessage reads it after layout. The slide animations use it as their distance, and
     * showBatchBuyPanel skips the slide while it is still 0.
     */
    private int batchLayoutHeight = 0;
    /**
     * Passed only to the slide-out in hideBatchPanel, so final visibilities are set after the
     * panel has left the screen, not before.
     */
    Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }
        @Override
        public void onAnimationEnd(Animator animation) {
            // Keeps buyChildLayout as it was when the slide ended. If it is visible,
            // updateBatchVisibility(false, true) keeps buyIncludeView and buyChildLayout visible
            // and hides only the batch panel; otherwise all three views go GONE.
            boolean bv = buyChildLayout.getVisibility() == View.VISIBLE;
            updateBatchVisibility(false, bv);
        }
        @Override
        public void onAnimationCancel(Animator animation) {
        }
        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    /**
     批量购买时 显示购买方式的 gridview
     */
    GridView batchGridView;

    /**
     批量购买时 购买方式的Adapter
     */
    BatchBuyAdapter batchAdapter;

    /**
     批量购买相关的父view
     */
    View batchBuyLayout;

    /**
     批量购买顶部的图标
     */
    ImageView batchTopImage;

    /**
     * Looks up the batch-panel views after the superclass has set up its own. onCreate's listener
     * registration, updateBuyInfo2 and the visibility helpers read these fields, so each id must
     * exist in the act_r2b layout.
     */
    @Override
    protected void initView() {
        super.initView();
        batchBuyLayout = findViewById(R.id.act_signle_buy_include_batch_buy_layout);

        buyButton = (TextView) findViewById(R.id.act_signle_buy_buy_btn);
        batchGridView = (GridView) findViewById(R.id.act_signle_buy_buy_gv);
        openVipTips = (TextView) findViewById(R.id.widget_buy_view_open_vip_tips);
        // 购买章节数
        buyCountText = (TextView) findViewById(R.id.act_signle_buy_buy_count);
        // 原价金币数
        priceText = (TextView) findViewById(R.id.act_signle_buy_buy_price);
        // 原价金币的单位
        priceUnitText = (TextView) findViewById(R.id.act_signle_buy_buy_price_unit);
        // 打折后的价钱
        newPriceText = (TextView) findViewById(R.id.act_signle_buy_buy_price_new);
        // 余额
        freeGoldNumText = (TextView) findViewById(R.id.act_signle_buy_buy_free_gold_num);

        batchTopImage = (ImageView) findViewById(R.id.act_batch_buy_top_ivmiddle);

    }

    /**
     打折后的价钱view
     */
    private TextView newPriceText;
    /**
     余额的view
     */
    private TextView freeGoldNumText;
    /**
     原价金币
     */
    private TextView priceText;
    /**
     原价金币的单位
     */
    private TextView priceUnitText;
    /**
     购买的章节数目view
     */
    private TextView buyCountText;
    /**
     购买按钮
     */
    private TextView buyButton;
    /**
     VIP邀请
     */
    private TextView openVipTips;


    @Override
    protected int getContentView() {
        return R.layout.act_r2b;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clicks on batchBuyLayout reach an empty branch in onClick, so taps on the panel itself
        // are consumed without acting.
        this.buyIncludeView.setOnClickListener(this);
        this.batchBuyLayout.setOnClickListener(this);
        this.batchGridView.setOnItemClickListener(this);
        this.openVipTips.setOnClickListener(this);
    }

    /**
     * Request codes for startActivityForResult. onActivityResult reacts only to
     * REQUEST_BATCH_DOWNLOAD with RESULT_OK; a REQUEST_BATCH_BUY result goes only to the
     * superclass.
     */
    public final static int REQUEST_BATCH_DOWNLOAD = 0xa1b1;
    public final static int REQUEST_BATCH_BUY = 0xa1b2;

    /**
     * Builds the entry-source label passed to OpenVipActivity. The runtime class name is replaced
     * by a readable name for two known screens, and any other class keeps its full name. Example:
     * a cartoon book opened from BookReadingActivityNew gives "批量购买(阅读界面)_漫画".
     */
    private void openVipForBatchBuy() {
        String tag = "";

        Book book = getBook();

        if (book != null) {
            if (book.isCartoonBook()) {
                tag += "_漫画";
            }
        }

        String enterSrc = this.getClass().getName();

        if (enterSrc.equals(BookDetailsActivity.class.getName())) {//从书籍详情进入
            enterSrc = "书籍详情";
        } else if (enterSrc.equals(BookReadingActivityNew.class.getName())) {//从阅读界面进入
            enterSrc = "阅读界面";
        }
        enterSrc = "批量购买(" + enterSrc + ")" + tag;
        Intent intent = OpenVipActivity.createIntent(this, enterSrc);
        startActivityForResult(intent, REQUEST_BATCH_BUY);
    }


    @Override
    public void onClick(View v) {
        // The superclass sees every click first, then the branches below handle the views this
        // class owns.
        super.onClick(v);
        if (v == this.openVipTips) {
            hideBatchPanel();
            openVipForBatchBuy();
        } else if (v == buyIncludeView) {
            hideBatchPanel();
        } else if (v == batchBuyLayout) {
        } else if (v == this.buyButton) {
            // On translucent-capable devices, fullscreen is entered now and the immersive status
            // bar is applied 200 ms later on the task handler. The purchase itself starts
            // immediately.
            if (supportsTranslucent(this)) {
                enableFullscreen();
                AsyncTask.getTaskHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setImmersiveStatusBar();
                    }
                }, 200);
            }
            // chapterCount holds the count last stored by updateBuyInfo2, which is the option
            // checked by default or the one the user tapped.
            batchBuyOrDownload(this.chapterCount);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == this.batchGridView) {
            // The count-0 item is the custom option appended last by buildBatchBuyOptions. It opens the
            // chapter picker instead of selecting.
            BatchBuyItem bb = (BatchBuyItem) this.batchAdapter.getItem(position).getData();
            // A count of 0 marks the custom option appended last in buildBatchBuyOptions. Tapping
            // it opens BatchDownloadActivity at the start chapter and closes the panel.
            if (bb.getCount() == 0) {
                //跳转到选集界面
                OnLineChapterInfo clickCI = getChapterInfo(getStartChapterIndex());
                Intent intent = BatchDownloadActivity.getChapterIdIntent(R2bActivity.this, getBook(), clickCI.getId());
                startActivityForResult(intent, REQUEST_BATCH_DOWNLOAD);
                hideBatchPanel();
            } else {//选择
                // Single selection: only the tapped position stays checked and every other item is
                // unchecked.
                int size = this.batchAdapter.getCount();
                for (int i = 0; i < size; i++) {
                    ((CheckState) this.batchAdapter.getItem(i).getState()).setChecked(i == position);
                }
                this.batchAdapter.notifyDataSetChanged();
                // Recomputes the summary and stores the new count into chapterCount, so the next
                // buy-button press uses this option.
                updateBuyInfo2(bb.getCount());
                setLastBuyType(LastBuyType.batch_buy);
            }
        } else {
            super.onItemClick(parent, view, position, id);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful chapter pick in BatchDownloadActivity counts as a completed purchase and
        // runs the onBuySuccess hook.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_BATCH_DOWNLOAD) {
            onBuySuccess();
        }
    }

    /**
     * Rebuilds the option grid. minBuy is the first index from the start that needs work: for a
     * free book, a chapter whose file is missing; for a paid book, a chapter with coin > 0 that is
     * not purchased and not on disk. Fixed options of 10, 40 and 100 are offered when more than
     * that many chapters follow minBuy. When fewer than three are added, one "rest" option of lb
     * chapters is appended. The last one added becomes the default. Example: maxDown 120, minBuy 5
     * gives 114 following, so 10, 40 and 100 are added and 100 is checked.
     */
    private void buildBatchBuyOptions() {
        Book book = getBook();
        if (book == null) {
            return;
        }
        scheduleScrollReset();
        if (this.batchAdapter == null) {
            this.batchAdapter = new BatchBuyAdapter(this);
        }
        this.batchAdapter.clearItems();
        // 第一个需要购买或下载的章节位置，-1 表示没有
        int minBuy = -1;
        // 默认选中的购买项
        int checkedIndex = -1;
        int minDown = getStartChapterIndex();
        int maxDown = getTotalChapterCount();
        OnLineChapterInfo lci = null;
        String bid = getBook().getBookID();
        // A score of 0 or below selects the free-download rules. updateBuyInfo2 and
        // batchBuyOrDownload use the same test, so the options, the summary and the purchase
        // agree.
        boolean isLocalFile = getBook().getBookScore() <= 0;
        for (int i = minDown; i < maxDown; i++) {
            lci = getChapterInfo(i);
            if (lci == null) {
                continue;
            }
            if (isLocalFile) {
                if (!IOUtil.fileExist(PathUtil.getChapterFilePath(bid, lci.getId()))) {
                    minBuy = i;
                    break;
                }
            } else {
                if (lci.getCoin() > 0 && !BookReadingActivityNew.isPurchased(lci.getId())) {
                    if (!IOUtil.fileExist(PathUtil.getChapterFilePath(bid, lci.getId()))) {
                        minBuy = i;
                        break;
                    }
                }
            }
        }

        if (minBuy != -1) {
            // maxDown - 1 - minBuy counts the chapters after minBuy, not including it. Example:
            // maxDown 30, minBuy 25 gives 4, so no fixed option is added.
            if (maxDown - 1 - minBuy > 10) {//显示后10章
                this.batchAdapter.addItem(new BatchBuyItem("后10" + getChapterUnitSuffix(), 10), new CheckState(false));
                checkedIndex = this.batchAdapter.getCount() - 1;
            }

            if (maxDown - 1 - minBuy > 40) {//后40章
                this.batchAdapter.addItem(new BatchBuyItem("后40" + getChapterUnitSuffix(), 40), new CheckState(false));
                checkedIndex = this.batchAdapter.getCount() - 1;
            }

            if (maxDown - 1 - minBuy > 100) {//后100章

                VipInfo vipInfo = UserUtil.getVipInfo();

                // showYH is true for a VIP book when the user has VIP free time. The VIP-off
                // marker on the 100 option is hidden then, or when the score is exactly 0, and
                // shown otherwise.
                boolean showYH = getBook().isVip() && vipInfo != null && vipInfo.getVipFreeTime() > 0;
                CheckState cs = new CheckState(false);
                if (showYH || getBook().getBookScore() == 0) {//不显示VIP_OFF
                    cs.setShowVipOff(false);
                } else if (!showYH) {
                    cs.setShowVipOff(true);
                }
                this.batchAdapter.addItem(new BatchBuyItem("后100" + getChapterUnitSuffix(), 100), cs);
                checkedIndex = this.batchAdapter.getCount() - 1;
            }

            // lb counts minBuy through the last chapter, so it is at least 1 here. Example:
            // maxDown 60, minBuy 0 adds 10 and 40, then lb 60 as a third option, which becomes
            // checked. Example: maxDown 30, minBuy 25 adds only "后5", checked at index 0.
            int lb = maxDown - 1 - minBuy + 1;
            if (lb > 0) {
                if (this.batchAdapter.getCount() < 3) {
                    if (lb > 40) {
                        this.batchAdapter.addItem(new BatchBuyItem("后" + lb + getChapterUnitSuffix(), lb), new CheckState(false));
                    } else if (lb > 10) {
                        this.batchAdapter.addItem(new BatchBuyItem("后" + lb + getChapterUnitSuffix(), lb), new CheckState(false));
                    } else if (lb > 0) {
                        this.batchAdapter.addItem(new BatchBuyItem("后" + lb + getChapterUnitSuffix(), lb), new CheckState(false));
                    }
                    checkedIndex = this.batchAdapter.getCount() - 1;
                }
                if (checkedIndex == -1)
                    checkedIndex = 0;
            }

        }


        Book b = getBook();
        // The custom option is always appended last, even when minBuy is -1, so after a build the
        // adapter holds at least one item.
        this.batchAdapter.addItem(new BatchBuyItem(b.isCartoonBook() ? "自定义话数" : "自定义章节", 0), new CheckState(false));

        int defaultBuyCount = 0;

        // When nothing qualified (minBuy -1), no item is checked, defaultBuyCount stays 0 and the
        // buy button is disabled below.
        if (checkedIndex >= 0 && checkedIndex < this.batchAdapter.getCount()) {
            ((CheckState) this.batchAdapter.getItem(checkedIndex).getState()).setChecked(true);
            BatchBuyItem b2 = (BatchBuyItem) this.batchAdapter.getItem(checkedIndex).getData();
            defaultBuyCount = b2.getCount();
        }

        this.batchGridView.setAdapter(this.batchAdapter);
        this.batchGridView.setOnItemClickListener(this);
        this.buyButton.setOnClickListener(this);

        try {
            int gvHeight = 0;
            // With more than two items the grid gets 131 dp of height, otherwise 68 dp, always at
            // full screen width. Layout errors are printed and the build continues.
            if (this.batchAdapter.getCount() > 2) {
                gvHeight = ScreenUtil.dip2px(this, 131);
            } else {
                gvHeight = ScreenUtil.dip2px(this, 68);
            }
            ImageUtil.setLayoutParamsByPX(this.batchGridView, SupperApplication.getScreenWidth(), gvHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }

        updateBuyInfo2(defaultBuyCount);

        if (minBuy == -1) {//表示 已经下载好之后的图书
            this.buyButton.setEnabled(false);
        } else {
            this.buyButton.setEnabled(true);
        }
        // Runs after the summary so the VIP invitation reflects the current book and the VIP info.
        updateVipTips(getBook(), UserUtil.getVipInfo(), this.openVipTips);

    }

    /**
     通过书籍和VIP信息刷新界面显示样式
     @param book 显示详细信息的书籍
     @param vipInfo 当前的用户VIP信息
     @param openVipTips 邀请VIP的View 开通 会员
     */
    public static void updateVipTips(Book book, VipInfo vipInfo, TextView openVipTips) {
        if (book != null) {
            if (book.hasYouHui() && book.getBookTag() != 4) {//书籍有折扣的时候不显示开通VIP
                openVipTips.setVisibility(View.GONE);
            } else {
                boolean hasVipFree = vipInfo != null && vipInfo.getVipFreeTime() > 0;
                int needOpenType = 0;
                if (book.isVip()) {//书籍是VIP
                    if (!hasVipFree) {
                        openVipTips.setText("VIP免费读");
                        needOpenType = 1;
                    } else {
                        needOpenType = -1;
                    }
                } else {//书籍不是VIP
                    if (hasVipFree) {
                        needOpenType = 2;
                    } else {
                        needOpenType = -1;
                    }
                }
                if (needOpenType == 1) {
                    openVipTips.setVisibility(View.VISIBLE);
                } else {
                    openVipTips.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     批量购买view动画展示完之后 进行不同级别的visiable设置

     @param showChild 是否显示买几章模块
     @param showParent 是否显示选择批量购买的页码
     */
    protected void updateBatchVisibility(boolean showChild, boolean showParent) {
        // showChild drives batchBuyLayout and showParent drives buyChildLayout. Both false hides
        // all three views. With an adapter that exists but is empty, the panel is closed and the
        // chapter picker opens directly instead.
        if (!showChild && !showParent) {
            buyIncludeView.setVisibility(View.GONE);
            buyChildLayout.setVisibility(View.GONE);
            batchBuyLayout.setVisibility(View.GONE);
        } else {
            if (batchAdapter != null) {
                if (batchAdapter.getCount() == 0) {
                    buyIncludeView.setVisibility(View.GONE);
                    buyChildLayout.setVisibility(View.GONE);
                    batchBuyLayout.setVisibility(View.GONE);
                    OnLineChapterInfo clickCI = getChapterInfo(getStartChapterIndex());
                    Intent intent = BatchDownloadActivity.getChapterIdIntent(R2bActivity.this, getBook(), clickCI.getId());
                    startActivityForResult(intent, REQUEST_BATCH_DOWNLOAD);
                    hideBatchPanel();
                    return;
                }
            }
            buyIncludeView.setVisibility(View.VISIBLE);
            batchBuyLayout.setVisibility(showChild ? View.VISIBLE : View.GONE);
            buyChildLayout.setVisibility(showParent ? View.VISIBLE : View.GONE);

        }
    }

    /**
     界面动画展示没有开始前的view设置 隐藏购买视图
     @param showChild 是否显示buychild模版view
     @param showParent 是否显示 批量购买父view
     */

    private void applyBatchVisibility(boolean showChild, boolean showParent) {
        // INVISIBLE keeps the views in the layout pass so batchBuyLayout gets a real height while
        // the user still sees nothing. refreshUserBalance relies on this before its first
        // measurement.
        if (!showChild && !showParent) {
            buyIncludeView.setVisibility(View.GONE);
            buyChildLayout.setVisibility(View.GONE);
            batchBuyLayout.setVisibility(View.GONE);
        } else {
            buyIncludeView.setVisibility(View.INVISIBLE);
            batchBuyLayout.setVisibility(showChild ? View.INVISIBLE : View.GONE);
            buyChildLayout.setVisibility(showParent ? View.INVISIBLE : View.GONE);
        }
    }

    /**
     *刷新用户余额信息
     */
    public void refreshUserBalance() {
        // Reloads the user with the id from loadRechargeConfig, then builds the options and opens
        // the panel. setShowLoading(false) is used because this task shows its own progress dialog
        // in onPreExecute and closes it in onFinally.
        new LoadUserBuyTask(this, loadRechargeConfig()) {

            @Override
            protected void onSuccess(Object o) throws Exception {
                User user = (User) o;
                handleUserLoaded(user);
            }

            /**
             *刷新用户余额信息 之前显示进度框
             */
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                R2bActivity.this.showProgressDialog("");
            }
            /**
             *刷新用户余额信息 返回用户信息成功后 展示UI视图
             @param user 当前余额

             */
            protected void handleUserLoaded(User user) throws Exception {
                // The base success handling runs before the options are rebuilt, so
                // buildBatchBuyOptions and updateBuyInfo2 read the freshly loaded balance.
                super.onSuccess(user);
                buildBatchBuyOptions();

                // Once a height has been measured, the panel opens at once. The first time, the
                // views are laid out invisibly, and after 50 ms a runnable posted to
                // batchBuyLayout reads the height after layout, sets final visibility and starts
                // the slide.
                if (batchLayoutHeight > 0) {
                    updateBatchVisibility(true, false);
                    showBatchBuyPanel();
                } else {
                    // 先以不可见方式布局，取得高度后再做动画
                    applyBatchVisibility(true, false);
                    AsyncTask.getTaskHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            batchBuyLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    batchLayoutHeight = batchBuyLayout.getHeight();
                                    updateBatchVisibility(true, false);
                                    showBatchBuyPanel();
                                }
                            });
                        }
                    }, 50);
                }
            }

            /**
             *刷新用户余额信息 返回用户信息 发生异常时Toast提示
             @param e 余额刷新 发生的异常

             */
            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                ToastUtil.show(SupperApplication.getAppContext(), "余额刷新失败、请重试！");
            }

            /**
             *刷新用户余额信息 结束后关闭进度框
             */
            @Override
            protected void onFinally() throws RuntimeException {
                // Closing in onFinally covers both the success and the exception paths.
                R2bActivity.this.closeProgressDialog();
            }
        }.setShowLoading(false).execute();
    }

    /**
     * 执行消息队列
     */
    @Override
    public void executeMessage(Message msg) {
        // A message whose what is -1000 takes the same measure-then-show path as the deferred
        // branch of refreshUserBalance. Posting to batchBuyLayout defers the height read until
        // after layout.
        super.executeMessage(msg);
        int what = msg.what;
        if (what == -1000) {
            this.batchBuyLayout.post(new Runnable() {
                @Override
                public void run() {
                    batchLayoutHeight = batchBuyLayout.getHeight();
                    updateBatchVisibility(true, false);
                    showBatchBuyPanel();
                }
            });
        }
    }

    /**
     * Only views that are visible are animated. If batchBuyLayout is already hidden, no slide-out
     * runs, animatorListener never fires, and buyIncludeView is only faded.
     */
    public final void hideBatchPanel() {

        if (buyIncludeView.getVisibility() == View.VISIBLE) {
            AnimationUtil.fadeOut(buyIncludeView, null);
        }
        if (batchBuyLayout.getVisibility() == View.VISIBLE) {
            AnimationUtil.slideOut(batchBuyLayout, this.batchLayoutHeight, animatorListener);
        }
    }

    /**
     * Logs a panel impression for the book, then fades in the backdrop. The slide only runs when
     * batchLayoutHeight is known, so a 0 height leaves the panel unanimated.
     */
    private void showBatchBuyPanel() {
        AnalyticsUtil.onEvent("Read_Batch_PV", "弹窗" + AnalyticsUtil.getBookLabel(getBook()));
        AnimationUtil.fadeIn(buyIncludeView, null);
        if (this.batchLayoutHeight > 0) {
            AnimationUtil.slideIn(batchBuyLayout, this.batchLayoutHeight, null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handler = false;
        // Back without key repeat closes the single-buy view first, then the batch panel. Only
        // when neither is visible does the superclass handle the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (buyChildLayout.getVisibility() == View.VISIBLE) {
                this.hideBuyView();
                handler = true;
            } else if (batchBuyLayout.getVisibility() == View.VISIBLE) {
                this.hideBatchPanel();
                handler = true;
            }
        }
        if (!handler) {
            handler = super.onKeyDown(keyCode, event);
        }
        return handler;
    }

    /**
     通过chapterCount来更新当前购买准备的信息
     @param chapterCount 购买的章节数目
     */
    private void updateBuyInfo2(int chapterCount) {
        Book book = this.getBook();
        if (book == null) {
            return;
        }
        List<OnLineChapterInfo> priceNotZeroInfos = new ArrayList<OnLineChapterInfo>();
        List<OnLineChapterInfo> toBuyChapterInfos = new ArrayList<OnLineChapterInfo>();
        int max = getTotalChapterCount();
        int min = getStartChapterIndex();
        int totalPrice2 = 0;
        String bid = book.getBookID();
        float bookScore = book.getBookScore();
        boolean isLocalFile = bookScore <= 0;
        OnLineChapterInfo lci = null;
        int size = 0;
        for (int i = min; i < max; i++) {
            lci = getChapterInfo(i);
            if (lci == null) {
                continue;
            }

            if (isLocalFile) {
                if (!IOUtil.fileExist(PathUtil.getChapterFilePath(bid, lci.getId()))) {
                    size += lci.getSize();
                    toBuyChapterInfos.add(lci);//统计本地书籍购买信息
                    if (toBuyChapterInfos.size() >= chapterCount) {
                        break;
                    }
                }
            } else {
                if (lci.getCoin() > 0 && !BookReadingActivityNew.isPurchased(lci.getId())) {//有金币的未缓存的章节
                    if (!IOUtil.fileExist(PathUtil.getChapterFilePath(bid, lci.getId()))) {//本地不存在 需要进行购买
                        size += lci.getSize();
                        priceNotZeroInfos.add(lci);
                        totalPrice2 += lci.getCoin();
                        if (priceNotZeroInfos.size() >= chapterCount) {
                            break;
                        }
                    }
                }
            }
        }

        int discountChapterCount = chapterCount;
        int newPrice = 0;

        // Stores the requested count for the next buy-button press in onClick.
        this.chapterCount = discountChapterCount;
        int totalPrice = calculateChapterPrice(priceNotZeroInfos, totalPrice2, book);//获取章节的总价格

        int currentGoldNum = 0;
        int couponNum = 0;

        User u = UserUtil.getUser();
        if (u != null) {
            currentGoldNum = (int) u.getAndroidGoldNum();
            couponNum = u.getCoupon();
        }

        newPrice = totalPrice;
        VipInfo vipInfo = UserUtil.getVipInfo();

        boolean showYH = getBook().isVip() && vipInfo != null && vipInfo.getVipFreeTime() > 0;

        // A paid book with a positive price either becomes free for VIP-time users or is compared
        // against gold plus coupons. Example: 80 gold and 30 coupons against 100 gives 110, so the
        // label reads "立即购买". Free books and zero prices always show the download label and image.
        if (!isLocalFile && newPrice > 0) {
            if (showYH) {
                newPrice = 0;
                buyButton.setText("立即下载");
                batchTopImage.setImageResource(R.drawable.buy_for_batch_download);
            } else {
                if (currentGoldNum + couponNum >= newPrice) {
                    buyButton.setText("立即购买");
                } else {
                    buyButton.setText("余额不足，充值并购买");
                }
                batchTopImage.setImageResource(R.drawable.buy_for_batch);
            }
        } else {
            newPrice = 0;
            buyButton.setText("立即下载");
            batchTopImage.setImageResource(R.drawable.buy_for_batch_download);
        }

        String sizeText = "";

        // Size text appears only for cartoon books with a positive size. Below 1024 it shows
        // size/1024 with a K suffix, otherwise size/(1024*1024) with an M suffix.
        if (getBook().isCartoonBook()) {
            if (size > 0) {
                if (size < 1024) {
                    sizeText = "(" + NumberUtil.formatNumber(size / 1024f) + "K)";
                } else {
                    sizeText = "(" + NumberUtil.formatNumber(1.0f * size / (1024 * 1024)) + "M)";
                }
            }
        }

        buyCountText.setText(String.format(Locale.getDefault(), "已选：%d" + getChapterUnitSuffix() + sizeText, chapterCount));
        // The original total is shown struck through only when it differs from the charged price.
        // Example: 120 against 96 shows a struck 120 and 96金币. For free books both values are 0,
        // so the original total stays hidden.
        if (totalPrice2 == newPrice) {//隐藏原价
            priceText.setVisibility(View.GONE);
            priceUnitText.setVisibility(View.GONE);
        } else {
            priceText.setVisibility(View.VISIBLE);
            priceUnitText.setVisibility(View.VISIBLE);
            Paint tp = priceText.getPaint();
            tp.setFlags(tp.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            priceText.setText("" + totalPrice2);
            priceText.setTextColor(getResources().getColor(R.color.col_919191));
        }

        // bFlag is true only when the user has VIP free time and the charged price differs from
        // the original total. BuyView.setStyleText uses it to style the new price.
        boolean hasTimeField = vipInfo != null && vipInfo.getVipFreeTime() > 0;
        boolean bFlag = hasTimeField && newPrice != totalPrice2;
        newPriceText.setText(String.format(Locale.getDefault(), "%d金币", newPrice));
        BuyView.setStyleText(bFlag, newPriceText, book);


        freeGoldNumText.setText(String.format(Locale.getDefault(), "余额：%d 金币 + %d 代金券", currentGoldNum, couponNum));
        // Receives the paid chapters and their original total. For free books this is an empty
        // list and 0.
        updateBatchBuyView(priceNotZeroInfos, totalPrice2, getBook());
    }

    /**
     * Falls back to an empty unit when no book is available.
     */
    private String getChapterUnitSuffix() {
        Book book = getBook();
        return book != null ? book.getChapterUnitText() : "";
    }

    /**
     获取起始 章节的Index
     */
    public int getStartChapterIndex() {
        // Throws unless a subclass overrides it or a name below (the screens use several names).
        // The option list, the summary and the purchase all call it.
        return getCurrentChapterIndex();
    }
    public int getCurrentChapterIndex() { return getReadChapterIndex(); }
    public int getReadChapterIndex() { throw new RuntimeException("1"); }
    /**
     按章节位置获取章节信息
     @param position 章节位置
     @return OnLineChapterInfo 章节信息OnLineChapterInfo

     */
    public OnLineChapterInfo getChapterInfo(int position) {
        return getOnLineChapter(position);
    }
    /**
     * Chapter lookup runs getChapterInfo, then getOnLineChapter, then getOnlineChapter, then
     * setBuyMode, whose default throws, so a subclass must override one link. Callers skip null
     * results.
     */
    public OnLineChapterInfo getOnLineChapter(int position) { return getOnlineChapter(position); }
    public OnLineChapterInfo getOnlineChapter(int position) { return setBuyMode(position); }
    public OnLineChapterInfo setBuyMode(int position) { throw new RuntimeException("2"); }
    /**
     获取书籍信息
     @return 当前书籍
     */
    public Book getBook() {
        throw new RuntimeException("3");
    }

    /**
     获取章节总数
     @return 章节总数
     */
    public int getTotalChapterCount() {
        // Delegates to getChapterCount, whose default throws. The result is the exclusive upper
        // bound of every chapter scan.
        return getChapterCount();
    }
    public int getChapterCount() { throw new RuntimeException("4"); }

    /**
     设置待购的章节的信息
     @param chapterInfos 待购章节的信息
     */

    public void setChapterInfos(List<ChapterInfo> chapterInfos) {
        // A null list is ignored and the previous list is kept. An empty list is stored, and
        // buyChapters then reports "章节列表为空".
        if (chapterInfos != null) {
            this.chapterInfos = chapterInfos;
        }

    }

    /**
     * Returns how many chapters were queued or submitted, or 0 when it stops early: no chapters, a
     * zero count, no network, or too little balance. For paid books the count is returned as soon
     * as the purchase task starts, before it finishes.
     */
    protected int batchBuyOrDownload(int buyCount) {
        scheduleScrollReset();
        this.setLastBuyType(LastBuyType.batch_buy);//表示批量购买
        int size = this.getTotalChapterCount();
        if (size == 0) {
            ToastUtil.show(this, "helper.getChapterSize() is 0");
        } else {
            if (buyCount == 0) {
                ToastUtil.show(this, "buyCount == 0");
            } else {
                if (!NetworkUtil.isAvailable(this)) {
                    showNetWorkDialog("提示", "网络已断开,请设置网络");
                } else {
                    Book book = getBook();
                    // The SF extra is copied onto the book before any task reads it.
                    attachSF(book);
                    List<OnLineChapterInfo> buyInfos = new ArrayList<OnLineChapterInfo>();
                    int i = getStartChapterIndex();
                    float bookScore = getBook().getBookScore();
                    // Any score ≤ 0 takes the free-download path, as in the option list and the
                    // summary.
                    boolean isLocalFile = bookScore <= 0;
                    if (isLocalFile) {//免费下载的书籍
                        // Free path: up to buyCount chapters whose files are missing each get a
                        // download event. The method returns the number queued, which is 0 when
                        // every file already exists.
                        for (int j = i; j < size; j++) {
                            OnLineChapterInfo lci = getChapterInfo(j);
                            if (lci == null) {
                                continue;
                            }
                            if (!IOUtil.fileExist(PathUtil.getChapterFilePath(book.getBookID(), lci.getId()))) {
                                buyInfos.add(lci);
                                if (buyInfos.size() >= buyCount) {
                                    break;
                                }
                            }
                        }
                        if (buyInfos.size() > 0) {
                            User user = UserUtil.getUser();
                            String uid = "";
                            if (user != null) {
                                uid = user.getUserID();
                            }
                            for (OnLineChapterInfo lci : buyInfos) {
                                ChapterDownloadTask.sendDownloadEvent(this, this.ensureWebView(), lci, uid, this.getBook());
                            }
                            ToastUtil.show(this, "已加入到下载列表!");
                            hideBatchPanel();
                            if (book != null && book.isCartoonBook()) {
                                AnalyticsUtil.onEvent("Read_Nav_Click", "批量下载" + AnalyticsUtil.getBookLabel(book));
                            }
                        }
                        return buyInfos.size();
                    }
                    List<OnLineChapterInfo> buyInfos2 = new ArrayList<OnLineChapterInfo>();
                    int bookPrice = 0;
                    // Paid path: skips missing, free and purchased chapters, and adds to buyInfos2
                    // only chapters not on disk, summing their coin prices until buyCount is
                    // reached.
                    for (int j = i; j < size; j++) {
                        OnLineChapterInfo lci = getChapterInfo(j);
                        if (lci == null || lci.getCoin() <= 0 || BookReadingActivityNew.isPurchased(lci.getId())) {
                            continue;
                        }
                        if (!IOUtil.fileExist(PathUtil.getChapterFilePath(book.getBookID(), lci.getId()))) {
                            buyInfos2.add(lci);
                            bookPrice += lci.getCoin();
                            if (buyInfos2.size() >= buyCount) {
                                break;
                            }
                        }
                    }
                    if (buyInfos2.size() > 0) {

                        int reallyBuyCount = buyInfos2.size();

                        // discount is the amount actually charged, from the same
                        // calculateChapterPrice used for the summary, so the panel and the charge
                        // match.
                        int discount = calculateChapterPrice(buyInfos2, bookPrice, book);//获取实际扣除的费用

                        User user = UserUtil.getUser();

                        int myMoney = 0;
                        int coupon = 0;
                        if (user != null) {
                            myMoney = (int) user.getAndroidGoldNum();
                            coupon = user.getCoupon();
                        }
                        VipInfo vipInfo = UserUtil.getVipInfo();
                        boolean showYH = getBook().isVip() && vipInfo != null && vipInfo.getVipFreeTime() > 0;

                        // Users with VIP free time on a VIP book skip the balance check. Otherwise
                        // a shortfall, for example 100 gold plus 20 coupons against 150, passes
                        // the price to setBuyConfig, closes the panel and returns 0 without
                        // buying.
                        if (!showYH && (myMoney + coupon < discount)) {
                            setBuyConfig(discount, 2);
                            if (this.batchBuyLayout.getVisibility() == View.VISIBLE) {
                                hideBatchPanel();
                            }
                            updateBatchBuyView(buyInfos2, bookPrice, getBook());
                            return 0;
                        } else {
                            // Network is checked again just before the purchase task is created.
                            if (!NetworkUtil.isAvailable(this)) {
                                showNetWorkDialog("提示", "网络已断开,请设置网络");
                                return 0;
                            } else {
                                if (book != null && book.isCartoonBook()) {
                                    AnalyticsUtil.onEvent("Read_Nav_Click", "批量购买" + AnalyticsUtil.getBookLabel(book));
                                }
                                new BuyChaptersTask(this, getBook(), buyInfos2, discount) {
                                    @Override
                                    protected void onSuccess(Object o) throws Exception {
                                        Boolean b = (Boolean) o;
                                        handleBuySuccess(b);
                                    }

                                    @Override
                                    protected void onPreExecute() throws Exception {
                                        super.onPreExecute();
                                        R2bActivity.this.showProgressDialog("");
                                    }

                                    /**
                                     批量购买章节成功之后 执行下载操作
                                     @param isSuccess 批量购买成功或失败
                                     */

                                    protected void handleBuySuccess(Boolean isSuccess) throws Exception {
                                        // Only a true result continues. Each bought chapter is
                                        // queued for download, a toast is shown, and then the book
                                        // purchase, the panel close, the user reload and the
                                        // success hook run in that order.
                                        super.onSuccess(isSuccess);
                                        if (isSuccess) {
                                            String uid = loadRechargeConfig();
                                            List<OnLineChapterInfo> lcis = getBuyChapters();
                                            for (OnLineChapterInfo lci : lcis) {
                                                ChapterDownloadTask.sendDownloadEvent(BaseApplication.getDefaultMessageSender(), R2bActivity.this.ensureWebView(), lci, uid, getBook());
                                            }
                                            String tips = "";
                                            if (isDownloadOnly()) {
                                                tips = "下载成功";
                                            } else {
                                                tips = "购买成功!";
                                            }
                                            ToastUtil.show(SupperApplication.getAppContext(), tips);
                                            startBuyTask(false);
                                            hideBatchPanel();
                                            startDownloadBook(uid);
                                            R2bActivity.this.onBuySuccess();
                                        }
                                    }

                                    @Override
                                    protected void onException(Exception e) throws RuntimeException {

                                        // A GoldCoinTooLittleException opens the recharge dialog
                                        // instead of the default error handling.
                                        if (e instanceof GoldCoinTooLittleException) {
                                            showRechargeDialog();
                                        } else {
                                            super.onException(e);
                                        }

                                    }

                                    @Override
                                    protected void onFinally() throws RuntimeException {
                                        super.onFinally();
                                        R2bActivity.this.closeProgressDialog();
                                    }
                                }.execute();
                            }
                        }
                        return reallyBuyCount;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Runs after a picker result with RESULT_OK and after each purchase path. It forwards to
     * onBookBought, which does nothing unless overridden.
     */
    protected void onBuySuccess() {
        onBookBought();
    }
    protected void onBookBought() {
    }

    /**
     * Returns the current user's id. When there is no user or the id is empty, it uses
     * SettingService's default id. The value serves both as the LoadUserBuyTask argument and as
     * the download uid.
     */
    private static String loadRechargeConfig() {
        User user = UserUtil.getUser();
        String uid = "";
        if (user != null) {
            uid = user.getUserID();
        }
        if (StringUtil.isEmpty(uid)) {
            uid = SettingService.getDefaultUserId();
        }
        return uid;
    }

    /**
     * Set before the reload task starts and cleared in its onFinally, so calls made while a reload
     * runs are ignored.
     */
    private volatile boolean downloading = false;

    protected void startDownloadBook(final String rechargeConfig) {
        if (!downloading) {
            downloading = true;
            new LoadUserBuyTask(this, rechargeConfig) {

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    downloading = false;
                }
            }.execute();

        }
    }

    /**
     * Shares the buying flag with startBuyAllTask, so only one of them runs at a time. onFinally
     * always queues the cart action, refreshes the shelf and clears the flag, and closes the
     * activity only when the task reports finishSelf.
     */
    protected void startBuyTask(boolean finishSelf) {
        if (!buying) {
            buying = true;
            final Book book = getBook();
            attachSF(book);
            new BuyBookTask(this, book, finishSelf) {
                @Override
                protected void onSuccess(Object o) throws Exception {
                    handleSuccess((Boolean) o);
                }

                protected void handleSuccess(Boolean b) throws Exception {
                    super.onSuccess(b);
                    resetTopViews();

                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    AddDGTask.enqueue(book.getBookID(), ACTION_TYPE.Cart);
                    notifyBookShelfRefresh();
                    buying = false;
                    if (isFinishSelf()) {
                        R2bActivity.this.finish();
                    }
                }
            }.execute();
        }
    }

    protected void resetTopViews() {

    }

    /**
     * True while BuyBookTask or BuyAllTask is running. It is cleared in their onFinally, so a
     * failure also re-enables buying.
     */
    boolean buying = false;

    /**
     * Leaves the book unchanged when either the book or the SF extra is null.
     */
    protected final void attachSF(Book book) {
        if (book != null) {
            SF sf = getSfExtra();
            if (sf != null) {
                book.setBookSF(sf);
            }
        }
    }

    /**
     * The activity always finishes when this task ends, whether it succeeded or failed.
     */
    protected void startBuyAllTask() {
        if (!buying) {
            buying = true;
            final Book book = getBook();
            new BuyAllTask(this, book) {
                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    buying = false;
                    R2bActivity.this.finish();
                }
            }.execute();
        }
    }

    /**
     * Written by setChapterInfos and read only by buyChapters, which uses the online info of each
     * entry.
     */
    protected volatile List<com.pelverix.core.ChapterInfo> chapterInfos = null;

    protected void buyChapters(String rechargeName, final int buyCount, int chapterId) {
        Book book = this.getBook();
        if (book != null) {
            if (chapterInfos == null || chapterInfos.size() == 0) {
                ToastUtil.show(this, "章节列表为空");
            } else {
                // Entries with no online info are dropped, so the task may receive fewer chapters
                // than chapterInfos holds.
                List<OnLineChapterInfo> buyInfos = new ArrayList<OnLineChapterInfo>();
                if (chapterInfos != null && chapterInfos.size() > 0) {
                    for (com.pelverix.core.ChapterInfo ci : chapterInfos) {
                        if (ci.getOnLineChapterInfo() != null) {
                            buyInfos.add(ci.getOnLineChapterInfo());
                        }
                    }
                }
                BuyChaptersTask bct = new BuyChaptersTask(this, book, buyInfos, buyCount) {
                    @Override
                    public Object run(Account account) throws Exception {
                        // Routes the task's work through the buyChapters override below, so status
                        // codes are prepared before the parent purchase runs.
                        return buyChapters(account);
                    }

                    @Override
                    protected void onSuccess(Object o) throws Exception {
                        Boolean b = (Boolean) o;
                        handleSuccess(b);
                    }

                    @Override
                    protected void onPreExecute() throws Exception {
                    }

                    /**
                     初始化购买章节信息中章节状态 后 进行章节购买一系列操作
                     @param account 购买图书所需的用户信息

                     */
                    @Override
                    public Boolean buyChapters(Account account) throws Exception {
                        // Uses cached status codes when present. Otherwise it fetches them with
                        // the account name, where a failure is only printed, and caches any
                        // non-empty result. When any codes exist, updateChapterStatusCode(0) runs
                        // before the parent purchase.
                        List<String> cids = ChapterStatusCodes.load(getContext());
                        if (cids == null || cids.size() == 0) {
                            BookApi bookApi = new BookApi();
                            try {
                                cids = bookApi.getChapterIds(getContext(), account.name, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (cids != null && cids.size() > 0) {
                                ChapterStatusCodes.save(cids, getContext());
                            }
                        }
                        if (cids != null && cids.size() > 0) {
                            updateChapterStatusCode(0);
                        }
                        return super.buyChapters(account);
                    }

                    protected void handleSuccess(Boolean b) throws Exception {
                        super.onSuccess(b);

                        User user = UserUtil.getUser();
                        String uid = "";
                        if (user != null) {
                            uid = user.getUserID();
                        }
                        // Every chapter the task reports as bought gets a download event with no
                        // web view, followed by a toast and the success hook.
                        List<OnLineChapterInfo> lcis = getBuyChapters();
                        for (OnLineChapterInfo lci : lcis) {
                            ChapterDownloadTask.sendDownloadEvent(BaseApplication.getDefaultMessageSender(), null, lci, uid, getBook());
                        }
                        ToastUtil.show(SupperApplication.getAppContext(), "购买成功!");
                        onBuySuccess();
                    }

                    @Override
                    protected void onException(Exception ex) throws RuntimeException {
                        if (ex instanceof GoldCoinTooLittleException) {
                            showRechargeDialog();
                        } else {

                            // When AppContast enables error messages, the full stack trace is
                            // shown through showError instead of the default handling.
                            if (AppContast.isShowErrMsg()) {
                                String msg = ExceptionUtil.getStackTrace(ex);
                                showError(msg);
                            } else {
                                super.onException(ex);
                            }
                        }
                    }

                    @Override
                    protected void onFinally() throws RuntimeException {
                        super.onFinally();
                    }
                };
                bct.setRechargeName(rechargeName);
                bct.execute();
            }

        }

    }

    private void scheduleScrollReset() {
    }

}
