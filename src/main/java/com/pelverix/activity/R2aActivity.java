package com.pelverix.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.task.IWatcherCallback;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.core.signlebuy.BuyView;
import com.pelverix.enums.LastBuyType;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.model.recharge.DataRecConfig;
import com.pelverix.model.recharge.RecItem;
import com.pelverix.task.LoadRecConfigTask;
import com.pelverix.task.LoadUserBuyTask;
import com.pelverix.util.UserUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * R2a 购买继承线的底层: price calculation, the balance check's recharge panel (what is bought, its
 * price, the balance and the recharge levels; a level starts an unpaid web order) and the purchase
 * state shared by R2b (batch panel), R2c (whole-book sheet) and the buy screens.
 * @see R2bActivity
 */
public class R2aActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /** setBuyConfig types: what the pending purchase is. */
    public static final int BUY_TYPE_SINGLE = 1, BUY_TYPE_BATCH = 2, BUY_TYPE_BOOK = 3, BUY_TYPE_REWARD = 4;

    /** The dimmed backdrop holding the recharge panel (and R2b's batch panel). */
    protected View buyIncludeView;
    /** The recharge panel shown when gold plus coupons do not cover a price. */
    protected View buyChildLayout;
    /** Chapters of the current batch choice (R2b sets it). */
    protected int chapterCount;
    /** The chapter count of the batch purchase waiting for a recharge (resumed by batchBuy). */
    protected int batchBuyChapterId;
    /** The kind of the last purchase started, so a recharge can resume it. */
    protected LastBuyType lastBuyType;
    /** The chapter id of the purchase waiting for a recharge. */
    protected String pendingOrderId;

    /** Price (gold) and type of the purchase the balance did not cover. */
    private int buyPrice;
    private int buyType;
    /** True after setBuyConfig until the panel has been shown. */
    private boolean buyPending;

    private TextView buyTitleView, buyPriceView, buyBalanceView, buyLackView;
    private ListView levelsView;
    private final List<RecItem> levels = new ArrayList<RecItem>();
    private ArrayAdapter<String> levelsAdapter;
    private static volatile DataRecConfig recConfig;
    private boolean loadingLevels, loadingUser;
    private WebPayOrderPanel orderPanel;

    @Override
    protected void initView() {
        super.initView();
        // The overlay lies on top of the screen's own layout, so every subclass layout works.
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        View overlay = getLayoutInflater().inflate(R.layout.layout_r2a_buy, content, false);
        content.addView(overlay);
        buyIncludeView = overlay;
        buyChildLayout = overlay.findViewById(R.id.r2a_buy_child_layout);
        buyTitleView = (TextView) overlay.findViewById(R.id.r2a_buy_title_tv);
        buyPriceView = (TextView) overlay.findViewById(R.id.r2a_buy_price_tv);
        buyBalanceView = (TextView) overlay.findViewById(R.id.r2a_buy_balance_tv);
        buyLackView = (TextView) overlay.findViewById(R.id.r2a_buy_lack_tv);
        orderPanel = new WebPayOrderPanel(this, buyLackView, null);
        levelsView = (ListView) overlay.findViewById(R.id.r2a_buy_levels_lv);
        levelsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        levelsView.setAdapter(levelsAdapter);
        levelsView.setOnItemClickListener(this);
        buyIncludeView.setOnClickListener(this);
        buyChildLayout.setOnClickListener(this);
        overlay.findViewById(R.id.r2a_buy_close_tv).setOnClickListener(this);
        overlay.findViewById(R.id.r2a_buy_more_tv).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // R2b's batch panel shows inside the backdrop: it moves from the screen layout to the
        // bottom of the overlay, where the backdrop does not cover it.
        View batch = findViewById(R.id.act_signle_buy_include_batch_buy_layout);
        if (batch != null && batch.getParent() != buyIncludeView && batch.getParent() instanceof ViewGroup) {
            ((ViewGroup) batch.getParent()).removeView(batch);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM);
            ((ViewGroup) buyIncludeView).addView(batch, 0, lp);
            batch.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from recharging: the balance of the open panel is reloaded.
        if (buyChildLayout != null && buyChildLayout.getVisibility() == View.VISIBLE) {
            refreshUserInfo();
        }
    }

    public void setLastBuyType(LastBuyType type) {
        this.lastBuyType = type;
    }

    /**
     * Records a purchase the balance did not cover: its price in gold and its type (1 chapter,
     * 2 batch, 3 whole book, 4 reward). The next update*View call, or showRechargePanel, opens the
     * recharge panel for it.
     */
    public void setBuyConfig(int price, int type) {
        this.buyPrice = price;
        this.buyType = type;
        this.buyPending = true;
        buyTitleView.setText("");
        if (type == BUY_TYPE_BATCH) {
            this.batchBuyChapterId = chapterCount;
        }
    }

    /** Fills the panel for a batch of chapters; opens it when setBuyConfig asked for it. */
    public void updateBatchBuyView(List<OnLineChapterInfo> chapters, int totalCoin, Book book) {
        int count = chapters == null ? 0 : chapters.size();
        String unit = book != null ? book.getChapterUnitText() : "章";
        buyTitleView.setText(String.format(Locale.getDefault(), "批量购买：%d%s", count, unit));
        int price = buyPending && buyType == BUY_TYPE_BATCH ? buyPrice : calculateChapterPrice(chapters, totalCoin, book);
        fillPrice(price);
    }

    /** Fills the panel for a whole book; opens it when setBuyConfig asked for it. */
    public void updateWholeBookView(Book book) {
        buyTitleView.setText("购买：《" + (book == null ? "" : book.getBookTitle()) + "》");
        fillPrice(buyPrice);
    }

    /** Fills the panel for a gift to a book; opens it when setBuyConfig asked for it. */
    public void updateRewardView(String bookName, int coin, String giftName) {
        buyTitleView.setText("打赏《" + (bookName == null ? "" : bookName) + "》：" + (giftName == null ? "" : giftName));
        fillPrice(coin);
    }

    /** Height (px) of the recharge panel, for screens that are themselves a bottom panel. */
    public void setChildLayoutHeight(int height) {
        ViewGroup.LayoutParams lp = buyChildLayout.getLayoutParams();
        lp.height = height;
        buyChildLayout.setLayoutParams(lp);
    }

    private void fillPrice(int price) {
        buyPrice = price;
        buyPriceView.setText(String.format(Locale.getDefault(), "需支付：%d 金币", price));
        updateBalanceViews();
        if (buyPending) {
            showRechargePanel();
        }
    }

    private void updateBalanceViews() {
        int gold = 0, coupon = 0;
        User user = UserUtil.getUser();
        if (user != null) {
            gold = (int) user.getAndroidGoldNum();
            coupon = user.getCoupon();
        }
        buyBalanceView.setText(String.format(Locale.getDefault(), "余额：%d 金币 + %d 代金券", gold, coupon));
        int lack = buyPrice - gold - coupon;
        if (lack > 0) {
            buyLackView.setText(String.format(Locale.getDefault(), "余额不足，还差 %d 金币，请选择充值金额", lack));
        } else {
            buyLackView.setText("余额充足，可返回继续购买");
        }
    }

    /** Opens the recharge panel for the price of setBuyConfig, with the recharge levels. */
    public void showRechargePanel() {
        buyPending = false;
        if (buyTitleView.getText().length() == 0) {
            buyTitleView.setText(buyType == BUY_TYPE_SINGLE ? "购买本章" : buyType == BUY_TYPE_BATCH ? "批量购买"
                    : buyType == BUY_TYPE_BOOK ? "购买全本" : buyType == BUY_TYPE_REWARD ? "打赏" : "余额不足");
        }
        buyPriceView.setText(String.format(Locale.getDefault(), "需支付：%d 金币", buyPrice));
        updateBalanceViews();
        buyIncludeView.setVisibility(View.VISIBLE);
        buyChildLayout.setVisibility(View.VISIBLE);
        loadRechargeLevels();
    }

    /** Closes the recharge panel; the backdrop stays while another panel in it is shown. */
    public void hideBuyView() {
        buyChildLayout.setVisibility(View.GONE);
        ViewGroup group = (ViewGroup) buyIncludeView;
        boolean other = false;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child != buyChildLayout && child.getVisibility() == View.VISIBLE) {
                other = true;
            }
        }
        if (!other) {
            buyIncludeView.setVisibility(View.GONE);
        }
    }

    private void loadRechargeLevels() {
        if (recConfig != null) {
            fillLevels(recConfig);
            return;
        }
        if (loadingLevels) {
            return;
        }
        loadingLevels = true;
        new LoadRecConfigTask(this) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                super.onSuccess(o);
                if (o != null) {
                    recConfig = (DataRecConfig) o;
                    fillLevels(recConfig);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                loadingLevels = false;
            }
        }.execute();
    }

    private void fillLevels(DataRecConfig cfg) {
        levels.clear();
        levelsAdapter.clear();
        if (cfg.getConfigs() != null) {
            for (RecItem item : cfg.getConfigs()) {
                levels.add(item);
                String give = item.getGive() > 0 ? " (送" + item.getGive() + ")" : "";
                levelsAdapter.add(item.getMoney() + "元 = " + item.getGold() + "金币" + give);
            }
        }
        levelsAdapter.notifyDataSetChanged();
    }

    /** Reloads the current user's gold and coupons, then the balance shown. */
    protected void refreshUserInfo() {
        User user = UserUtil.getUser();
        if (user != null) {
            refreshUserInfo(user.getUserID());
        }
    }

    /** Reloads gold and coupons of user uid from the server, then the balance shown. */
    protected void refreshUserInfo(String uid) {
        if (loadingUser) {
            return;
        }
        loadingUser = true;
        new LoadUserBuyTask(this, uid) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                super.onSuccess(o);
                updateBalanceViews();
                refreshBuyViews(getWindow().getDecorView());
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                loadingUser = false;
            }
        }.execute();
    }

    /** The chapter buy panels of this screen (the comic's pages) show the balance just loaded. */
    private static void refreshBuyViews(View v) {
        if (v instanceof BuyView && ((BuyView) v).getChapterInfo() != null) {
            ((BuyView) v).setChapterInfo(((BuyView) v).getChapterInfo());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            refreshBuyViews(((ViewGroup) v).getChildAt(i));
        }
    }

    /** Resumes a batch purchase of count chapters (after a recharge). */
    protected void batchBuy(int count) {
        batchBuyOrDownload(count);
    }

    /** Buys or downloads count chapters from the start chapter; R2b has the chapters and does it. */
    protected int batchBuyOrDownload(int buyCount) {
        ToastUtil.show(this, "章节列表为空");
        return 0;
    }

    /**
     * Buys the book online from the chapter startChapterId on, for gold coins; type 1 is the whole
     * book. The chapter is kept so that a recharge can resume the purchase.
     */
    protected void buyByChapterId(String startChapterId, int gold, int type) {
        this.pendingOrderId = startChapterId;
        buyChapters(null, gold, type);
    }

    /** Buys the chapters of the book; R2b (and the reader) hold the chapter list and do it. */
    protected void buyChapters(String password, int price, int type) {
        ToastUtil.show(this, "章节列表为空");
    }

    /** The watcher for chapter downloads started here; none unless a screen shows their progress. */
    protected IWatcherCallback ensureWebView() {
        return null;
    }

    /** Shows an error text (a stack trace in debug mode). */
    protected void showError(String msg) {
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this).setTitle("错误").setMessage(msg).setPositiveButton("确定", null).show();
    }

    @Override
    public void onClick(View v) {
        if (v == buyIncludeView || v.getId() == R.id.r2a_buy_close_tv) {
            hideBuyView();
        } else if (v.getId() == R.id.r2a_buy_more_tv) {
            hideBuyView();
            startActivity(R1Activity.createIntentFromPage(this, getClass().getName()));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == levelsView && position >= 0 && position < levels.size()) {
            orderPanel.createOrder(levels.get(position));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
                && buyChildLayout != null && buyChildLayout.getVisibility() == View.VISIBLE) {
            hideBuyView();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private static boolean hasVipTime() {
        VipInfo vipInfo = UserUtil.getVipInfo();
        return vipInfo != null && vipInfo.getVipFreeTime() > 0;
    }

    /**
     * The gold actually charged for chapters whose list prices add up to totalCoin: 0 while the
     * book is free for a limited time or for a VIP book in VIP time; a limited-time discount
     * charges at most its price per chapter; the first free chapters of a tag-6 book cost nothing;
     * VIP time takes 20 % off other books unless another offer (not tag 4) applies.
     */
    public static int calculateChapterPrice(List<OnLineChapterInfo> chapters, int totalCoin, Book book) {
        if (book == null || totalCoin <= 0) {
            return Math.max(totalCoin, 0);
        }
        boolean vip = hasVipTime();
        if (book.hasFree() || (book.isVip() && vip)) {
            return 0;
        }
        int price = totalCoin;
        if (chapters != null && chapters.size() > 0) {
            if (book.hasDiscount()) {
                price = 0;
                for (OnLineChapterInfo ci : chapters) {
                    if (ci.getCoin() > 0) {
                        price += Math.min(ci.getCoin(), book.getDiscountGoldNum());
                    }
                }
                return Math.min(price, totalCoin);
            }
            if (book.hasYouHui() && book.getBookTag() == 6) {
                for (OnLineChapterInfo ci : chapters) {
                    if (ci.getChapterIndex() <= book.getFreeChaperNum()) {
                        price -= Math.max(ci.getCoin(), 0);
                    }
                }
                price = Math.max(price, 0);
            }
        }
        if (vip && (!book.hasYouHui() || book.getBookTag() == 4)) {
            price = Math.round(price * 0.8f);
        }
        return price;
    }

    /** The gold charged for one chapter of list price coin (see calculateChapterPrice). */
    public static int calculateSingleChapterPrice(OnLineChapterInfo chapter, int coin, Book book) {
        List<OnLineChapterInfo> list = new ArrayList<OnLineChapterInfo>();
        if (chapter != null) {
            list.add(chapter);
        }
        return calculateChapterPrice(list, coin, book);
    }

    /** The whole-book price of an offer: tag 7 its own price, tag 8 the discount, tag 4 VIP 20 % off. */
    private static int wholeBookPrice(Book book) {
        int gold = Math.round(book.getBookScore() * 100.0f);
        if (book.hasYouHui()) {
            switch (book.getBookTag()) {
                case 7:
                    return book.getPreferentialBookGoldNum();
                case 8:
                    return (int) Math.ceil(book.getBookScore() * book.getDiscount());
                case 4:
                    return hasVipTime() ? (int) Math.ceil(gold * 0.8f) : gold;
                default:
                    return gold;
            }
        }
        return gold;
    }

    /**
     * The offer price of a book for its details page: per book for books sold whole, otherwise per
     * chapter ("话" for comics, "千字" for text); chapterPrice is the list chapter price.
     */
    public static String getPriceText(Book book, int chapterPrice) {
        if (book == null) {
            return "";
        }
        if (book.hasFree()) {
            return "0 金币" + (book.isNeedBuyAll() ? "/本" : book.isCartoonBook() ? "/话" : "/千字");
        }
        if (book.isNeedBuyAll()) {
            return wholeBookPrice(book) + " 金币/本";
        }
        int price = chapterPrice > 0 ? chapterPrice : book.getPreferentialChapterPrice();
        if (book.hasDiscount()) {
            price = book.getDiscountGoldNum();
        } else if (book.getBookTag() == 5 && book.getPreferentialChapterPrice() > 0) {
            price = book.getPreferentialChapterPrice();
        }
        return price + (book.isCartoonBook() ? " 金币/话" : " 金币/千字");
    }

    /** The label of a book's current offer with its price, e.g. "限时折扣 30 金币/千字". */
    public static String getPriceLabel(Book book, int chapterPrice) {
        if (book == null) {
            return "";
        }
        String label;
        if (book.hasFree()) {
            label = "限时免费";
        } else if (book.hasDiscount()) {
            label = "限时折扣";
        } else if (book.getBookTag() == 6) {
            label = "前" + book.getFreeChaperNum() + book.getChapterUnitText() + "免费";
        } else if (book.getBookTag() == 4) {
            label = "VIP8折";
        } else if (book.isVip()) {
            label = "VIP免费";
        } else {
            label = "特价";
        }
        return label + " " + getPriceText(book, chapterPrice);
    }
}
