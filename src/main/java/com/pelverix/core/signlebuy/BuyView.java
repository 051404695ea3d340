/*
 * Shows the purchase panel for one paid chapter. It displays the chapter name, the original and
 * discounted price, the user's gold and coupon balance, an auto-buy checkbox, buy, batch-buy and
 * VIP entry points, and a preview text fetched in the background. setChapterInfo drives
 * everything: initView looks up the child views once and wires the callbacks, then updateUI
 * recomputes prices, labels and visibility and starts the preview load. setClickListener and
 * setBook need to run before the first setChapterInfo, because wiring happens only on that first
 * pass and reads curBook. updateUserGoldNubmer later refreshes only the balance and the buy label.
 */
package com.pelverix.core.signlebuy;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.ExceptionUtil;
import com.pelverix.R;
import com.pelverix.activity.R2aActivity;
import com.pelverix.activity.R2bActivity;
import com.pelverix.activity.SignleBuyActivity;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.task.ChapterPreviewTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserUtil;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.widget.PreTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Keeps chapterInfo and curBook as shared state. updateUI, the click handlers and the preview task
 * callbacks all read these fields at the moment they run, not when they were created.
 */
public class BuyView extends LinearLayout {
    private final static String TAG = "BuyView";
    private OnLineChapterInfo chapterInfo;
    private BuyCallback clickListener;
    /**
     * These stay null until initView runs, and tvChapterName being non-null is the flag that marks
     * the views as already looked up.
     */
    TextView tvChapterName, tvChapterPrice, tvChapterPriceDiscount, tvUserGoldNum;
    /**
     * The original price colours, saved so that a chapter without a discount can restore them
     * after an earlier chapter turned the price grey.
     */
    private ColorStateList priceTextColors;
    private Book curBook;
    /**
     * The tvBatchBuy handler compares the button label against an identical literal, so both have
     * to change together.
     */
    private final String OPEN_VIP_TIPS_TEXT = "开通VIP免费阅读";
    private final String tips = "余额不足,充值并购买";
    public static final String VIP_TIPS_TEXT_1 = "VIP免费读";
    CheckBox cbAutoBuy;
    View cbLayout;
    TextView btnBuy, tvBatchBuy;
    TextView loadingView;
    PreTextView buyTipsView;
    View globalLoadingView;
    View allBuyViewLayout;
    View preViewLayout;
    TextView tvOpenVipTips;

    /**
     * Must be set before the first setChapterInfo. After that call, initView returns at once, so a
     * callback set later is never attached to the buttons.
     */
    public void setClickListener(BuyCallback callback) {
        this.clickListener = callback;
    }

    public void setBook(Book b) {
        this.curBook = b;
    }

    public BuyView(Context context) {
        super(context);
    }

    public BuyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs at most once per view. Later calls return at the first check, so listeners are never
     * added twice.
     */
    private void initView() {
        if (tvChapterName != null) return;
        tvChapterName = (TextView) findViewById(R.id.widget_buy_view_chapter_name_tv);
        tvChapterPrice = (TextView) findViewById(R.id.widget_buy_view_price_tv);
        priceTextColors = tvChapterPrice.getTextColors();
        tvChapterPriceDiscount = (TextView) findViewById(R.id.widget_buy_view_price_tv_discount);

        tvUserGoldNum = (TextView) findViewById(R.id.widget_buy_view_coin_tv);
        cbAutoBuy = (CheckBox) findViewById(R.id.widget_buy_view_auto_check_box);
        btnBuy = (TextView) findViewById(R.id.widget_buy_view_chapter_btn);
        cbLayout = findViewById(R.id.widget_buy_view_auto_cb_layout);
        tvBatchBuy = (TextView) findViewById(R.id.widget_buy_view_for_batch_tv);
        loadingView = (TextView) findViewById(R.id.widget_buy_view_buy_tips_tv_msg);
        buyTipsView = (PreTextView) findViewById(R.id.widget_buy_view_buy_tips_tv);
        // loadingView doubles as the retry control: after a failed preview it shows the retry
        // text, and a tap starts a new load.
        loadingView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                loadChapterContent();
            }
        });
        globalLoadingView = findViewById(R.id.widget_buy_view_progress_loading);
        allBuyViewLayout = findViewById(R.id.widget_buy_view_buy_layout);
        preViewLayout = findViewById(R.id.widget_buy_view_preview_layout);
        tvOpenVipTips = (TextView) findViewById(R.id.widget_buy_view_open_vip_tips);
        // Without a callback, the views are found but left without handlers. Because of the guard
        // above, no later call attaches them.
        if (clickListener == null) {
            return;
        }
        btnBuy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtil.onEvent("Read_Single_Click", btnBuy.getText().toString() + AnalyticsUtil.getBookLabel(curBook));
                clickListener.onBuyClick(v, getChapterInfo(), null);

            }
        });
        tvBatchBuy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtil.onEvent("Read_Single_Click", tvBatchBuy.getText().toString() + AnalyticsUtil.getBookLabel(curBook));
                if ("开通VIP免费阅读".equals(tvBatchBuy.getText().toString())) {
                    clickListener.onOpenVip(getChapterInfo());
                    return;
                }
                clickListener.onBatchBuy(getChapterInfo());
            }
        });
        // Android also fires this when updateUI calls setChecked and the state changes, so the
        // callback receives programmatic changes as well as taps.
        cbAutoBuy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                clickListener.onAutoBuyChanged(isChecked);

            }
        });
        // Hides batch buy for books that disallow it. updateUI repeats this check because its
        // non-VIP branch makes the button visible again.
        if (curBook != null) {
            if (curBook.notBatchBuy()) {
                tvBatchBuy.setVisibility(GONE);
            }
        }
        tvOpenVipTips.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onOpenVip(getChapterInfo());
            }
        });
    }


    public OnLineChapterInfo getChapterInfo() {
        return chapterInfo;
    }

    /**
     * Every call reruns updateUI in full, including a fresh preview request, while initView does
     * nothing after the first call.
     */
    public void setChapterInfo(OnLineChapterInfo chapterInfo) {
        this.chapterInfo = chapterInfo;
        initView();
        updateUI();

    }


    /**
     * Appends a coloured suffix at 0.8 size, only for VIP users and a non-null book. A VIP book
     * gets the VIP-only suffix. Otherwise the 80%-off suffix is used, unless the book hasYouHui
     * and its tag is not 4, in which case two plain spaces are used. Example: "8金币" (3 chars) plus
     * " （VIP专享）" (8 chars) gives spans over positions 3 to 11.
     */
    public static void setStyleText(boolean isVip, TextView tv, Book book) {
        if (null == book) {
            return;
        }
        if (!isVip) {
            return;
        }
        String strSuffix;

        if (book.isVip()) {
            strSuffix = " （VIP专享）";
        } else {
            strSuffix = " （VIP专享8折优惠）";
            if (book.hasYouHui()) {
                if (book.getBookTag() != 4) {
                    strSuffix = "  ";
                }
            }
        }
        String text = tv.getText().toString() + strSuffix;
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        ForegroundColorSpan fcs = new ForegroundColorSpan(-547785);
        ssb.setSpan(fcs, text.length() - strSuffix.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new RelativeSizeSpan(0.8f), text.length() - strSuffix.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ssb);
    }

    private void updateUI() {
        tvChapterName.setText(chapterInfo.getName());
        // The chapter's own coin price; the struck-through label may instead show the book-wide
        // discount number.
        int originalCaculatePrice = chapterInfo.getCoin();
        //原价
        int fillNum = originalCaculatePrice;
        if (curBook != null && curBook.hasDiscount()) {
            fillNum = curBook.getDiscountGoldNum();
        }
        VipInfo vipInfo = UserUtil.getVipInfo();
        boolean isVip = (vipInfo != null && vipInfo.getVipFreeTime() > 0);
        tvChapterPrice.setText(fillNum + "金币");
        List<OnLineChapterInfo> tepmList = new ArrayList<OnLineChapterInfo>();
        tepmList.add(chapterInfo);
        //折扣价
        int discountPrice = R2aActivity.calculateChapterPrice(tepmList, fillNum, curBook);
        // Example: fillNum 10 and discountPrice 8 strike "10金币" in grey and show "8金币" next to it.
        // Equal values clear the strike, since the view is reused and an earlier discounted
        // chapter would otherwise leave it set.
        if (fillNum == discountPrice) {
            Paint tvPaint = tvChapterPrice.getPaint();
            tvPaint.setFlags(tvPaint.getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            tvChapterPrice.setTextColor(priceTextColors);
            tvChapterPriceDiscount.setVisibility(View.GONE);
        } else {
            Paint tvPaint = tvChapterPrice.getPaint();
            tvPaint.setFlags(tvPaint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            tvChapterPrice.setTextColor(getResources().getColor(R.color.col_919191));
            tvChapterPriceDiscount.setVisibility(View.VISIBLE);
            tvChapterPriceDiscount.setText(String.format(Locale.getDefault(), "%d金币", discountPrice));
            setStyleText(isVip, tvChapterPriceDiscount, curBook);
        }
        // 是否自动购买 (SignleBuyActivity keeps the flag for its book; other screens read the book's own flag)
        cbAutoBuy.setChecked(getContext() instanceof SignleBuyActivity ? SignleBuyActivity.checkLicense()
                : curBook != null && PathUtil.isAutoBuy(curBook.getBookID()));
        // 加载内容
        loadChapterContent();
        // Gold is rounded to a whole number, and coupons count one-for-one toward the price.
        int goldNumber = 0, dualcointNumber = 0;
        //用户所持金币数
        User curUser = UserUtil.getUser();
        if (curUser != null) {
            goldNumber = Math.round(curUser.getAndroidGoldNum());

            dualcointNumber = curUser.getCoupon();
        }
        tvUserGoldNum.setText("余额：" + goldNumber + "  金币" + " + " + dualcointNumber + "  代金券");
        // 计算购买本章所需要金币数
        int goldBuyChapter = R2aActivity.calculateSingleChapterPrice(chapterInfo, chapterInfo.getCoin(), curBook);
        if (goldBuyChapter > 0
                && goldNumber + dualcointNumber < goldBuyChapter) {
            btnBuy.setText(tips);
        } else {
            btnBuy.setText("购买本章");
        }
        // 批量购买
        if (curBook != null && curBook.isVip()) {
            if (vipInfo != null) {
                if (vipInfo.getVipFreeTime() <= 0) {
                    tvBatchBuy.setText(OPEN_VIP_TIPS_TEXT);
                } else {
                    tvBatchBuy.setText("批量下载");

                }
            } else {
                tvBatchBuy.setText(OPEN_VIP_TIPS_TEXT);
            }
        } else {
            tvBatchBuy.setVisibility(View.VISIBLE);
        }
        if (curBook != null) {
            if (curBook.notBatchBuy()) {
                tvBatchBuy.setVisibility(GONE);
            }
        }
        // Once the VIP tips line ends up visible, batch buy is hidden so that only one VIP entry
        // point shows.
        R2bActivity.updateVipTips(curBook, vipInfo, tvOpenVipTips);
        if (tvOpenVipTips.getVisibility() == View.VISIBLE) {
            tvBatchBuy.setVisibility(View.GONE);
        }
        // Applies only inside SignleBuyActivity. If the chapter file exists with more than 10
        // bytes, or its ID is in the bought map, the buy layout and preview are hidden and the
        // global loading shown; otherwise the reverse. Any exception is printed and leaves
        // visibility unchanged.
        try {
            if (allBuyViewLayout.getContext() instanceof SignleBuyActivity) {
                SignleBuyActivity sa = (SignleBuyActivity) allBuyViewLayout.getContext();
                File file = new File(PathUtil.getChapterFilePath(curBook.getBookID(), chapterInfo.getId()));
                boolean fileExists = file.exists() && file.isFile() && file.length() > 10;
                boolean fileNotExists = sa.getBuyedChapterMap() != null && sa.getBuyedChapterMap().containsKey(chapterInfo.getId());
                if (fileExists || fileNotExists) {
                    allBuyViewLayout.setVisibility(View.GONE);
                    globalLoadingView.setVisibility(View.VISIBLE);
                    preViewLayout.setVisibility(View.GONE);
                } else {
                    allBuyViewLayout.setVisibility(View.VISIBLE);
                    globalLoadingView.setVisibility(View.GONE);
                    preViewLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //刷新当前用户金币数目
    void updateUserGoldNubmer(int fillNumber, int dualcointNumbe) {
        // Does nothing before the first setChapterInfo. It applies the same affordability rule as
        // updateUI, using the balance passed in.
        if (tvUserGoldNum != null && chapterInfo != null) {
            String bottomText = "余额：" + fillNumber + " 金币" + " + " + dualcointNumbe + "  代金券";
            tvUserGoldNum.setText(bottomText);
            int goldBuyChapter = R2aActivity.calculateSingleChapterPrice(chapterInfo, chapterInfo.getCoin(), curBook);
            if (goldBuyChapter > 0
                    && fillNumber
                    + dualcointNumbe < goldBuyChapter) {
                btnBuy.setText(tips);
            } else {
                btnBuy.setText("购买本章");
            }
        }
    }

    /**
     * Set true in onTaskStart and false in onTaskFinally, so it blocks a second request only once
     * a task has actually started.
     */
    boolean isLoading = false;

    /**
     * While a load is running, calls return without starting a task. A chapter change during a
     * load therefore gets no new preview, though later callbacks show the current chapterInfo
     * name.
     */
    private void loadChapterContent() {
        if (isLoading) return;
        ChapterPreviewTask cpt = new ChapterPreviewTask(chapterInfo.getId()) {
            @Override
            protected void onTaskStart() {
                super.onTaskStart();
                LogUtil.e(TAG, "onPreExecute(" + getTaskName() + ")");
                isLoading = true;
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setText("加载中...");
                }
                if (buyTipsView != null) {
                    buyTipsView.setText("加载中...", chapterInfo.getName());
                }
            }

            @Override
            protected void onTaskSuccess(String result) {
                super.onTaskSuccess(result);
                LogUtil.e(TAG, "onSuccess(" + getTaskName() + "),result=" + result);
                if (buyTipsView != null) {
                    buyTipsView.setText(result, chapterInfo.getName());
                }
            }

            @Override
            protected void onTaskException(Exception e) {
                super.onTaskException(e);
                LogUtil.e(TAG, "onException(" + getTaskName() + "),error=" + ExceptionUtil.getStackTrace(e));
                if (buyTipsView != null) {
                    buyTipsView.setText("章节预览内容加载失败!", chapterInfo.getName());
                }
            }

            @Override
            protected void onTaskFinally() {
                super.onTaskFinally();
                LogUtil.e(TAG, "onFinally(" + getTaskName() + ")");
                if (buyTipsView != null) {
                    // Replaces the placeholder only if it is still shown, so text from success or
                    // from the exception handler is kept.
                    if ("加载中...".equals(buyTipsView.getText())) {
                        buyTipsView.setText("加载完毕", chapterInfo.getName());
                    }
                }
                if (loadingView != null) {
                    // On success the retry label is hidden but its text is preset. On failure it
                    // stays visible and tappable for a retry.
                    if (isSuccess()) {
                        loadingView.setVisibility(View.GONE);
                        loadingView.setText("点击重新加载");
                    } else {
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.setText("加载失败,点击重新加载");
                    }
                }
                isLoading = false;
            }
        };
        cpt.runTask();
    }

    public boolean isLoading() {
        return isLoading;
    }

}
