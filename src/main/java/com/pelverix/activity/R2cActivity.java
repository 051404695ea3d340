/*
 * Adds a whole-book purchase sheet to R2bActivity. The sheet is a full-screen overlay whose
 * content panel slides in and out by its measured height. refreshBuyDialog fills the title,
 * prices, balance and button text from the current book and user, using sheetPrice, and then shows
 * the sheet. buyBook charges that same price. ONLINE books are bought from the reading record's
 * chapter via buyByChapterId, and EPUB books through BuyBookTask in updateBuyInfo2. When gold plus
 * coupons is below the price, setBuyConfig and updateWholeBookView run instead. Taps on the
 * overlay, the Back key and the VIP link close the sheet, and Back closes an open batch panel
 * first.
 */
package com.pelverix.activity;

import android.accounts.OperationCanceledException;
import android.animation.Animator;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.signlebuy.BuyView;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.enums.LastBuyType;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.model.Book;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.task.BuyBookTask;
import com.pelverix.util.AnimationUtil;
import com.pelverix.util.UserUtil;

import java.util.Locale;

public class R2cActivity extends R2bActivity {

    TextView buyCountView, buyPriceView, buyPriceUnitView, newPriceView, freeGoldView;
    Button buyButton2;
    View buyDialogView,buyDialogContent;

    /**
     * Injected store of reading positions, read by getReadRecord to find where an ONLINE purchase
     * starts.
     */
    @Inject
    protected ReadRecordDao readRecordDao;

    @Override
    protected void initView() {
        super.initView();

        buyCountView=(TextView)findViewById(R.id.act_signle_buy_buy_count_2);
        buyPriceView=(TextView)findViewById(R.id.act_signle_buy_buy_price_2);
        buyPriceUnitView=(TextView)findViewById(R.id.act_signle_buy_buy_price_2_unit);
        newPriceView=(TextView)findViewById(R.id.act_signle_buy_buy_price_new_2);
        freeGoldView=(TextView)findViewById(R.id.act_signle_buy_buy_free_gold_num_2);
        buyButton2=(Button)findViewById(R.id.act_signle_buy_buy_btn_2);
        buyDialogView=findViewById(R.id.act_signle_buy_include_child_buy_dialog);
        buyDialogContent=findViewById(R.id.act_signle_buy_include_child_buy_dialog_content);
        vipTipsView = (TextView) findViewById(R.id.widget_buy_view_open_vip_tips_2c);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        buyDialogView.setOnClickListener(this);
        buyDialogContent.setOnClickListener(this);
        buyButton2.setOnClickListener(this);

        vipTipsView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views first; the branches below only add this sheet's
        // views.
        super.onClick(v);
        if (v == vipTipsView) {
            Book book = getBook();
            boolean isCartoon = book != null && book.isCartoonBook();
            Intent intent = OpenVipActivity
                    .createIntent(this, "整本购买" + (isCartoon ? "_漫画":""));
            startActivityForResult(intent,41394);
            hideBuyDialog();
        }else if(v==buyDialogContent){
            // 点击内容区不做处理,避免关闭购买层
        }else if(v==buyButton2){
            // buyBook sets the same type again, so calls that do not come through this button
            // record it too.
            setLastBuyType(LastBuyType.zenben_buy);
            buyBook(getBook(),getReadRecord());
        }else if(v==buyDialogView){
            hideBuyDialog();
        }
    }

    /**
     * Back closes the batch panel first, then the sheet, and is consumed.
     * Otherwise the base class handles it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK && this.batchBuyLayout!=null && this.batchBuyLayout.getVisibility()==View.VISIBLE){
            hideBatchPanel();
            return true;
        }else if(keyCode==KeyEvent.KEYCODE_BACK && buyDialogView!=null && buyDialogView.getVisibility()==View.VISIBLE){
            hideBuyDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Never returns null: a DAO failure is logged and treated as "no record", a missing record is
     * replaced by a fresh one for the book, and a negative chapter index is raised to 0. getBook()
     * must be non-null.
     */
    protected ReadRecord getReadRecord() {
        Book book = getBook();
        String bookID = book.getBookID();
        ReadRecord readRecord = null;
        try {
            readRecord = this.readRecordDao.findByBookId(bookID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (readRecord == null) {
            readRecord = ReadRecord.createForBook(bookID);
        }
        if (readRecord.getChapterIndex() < 0) {
            readRecord.setChapterIndex(0);
        }
        return readRecord;
    }

    private TextView vipTipsView;

    protected void refreshBuyDialog(Book book){
        // List price in gold, for example a score of 1.5 gives round(150.0) = 150. It is shown
        // struck through when it differs from the charged price.
        int bookGoldNum = Math.round(book.getBookScore() * 100.0f);
        int preferentGoldNum = sheetPrice(book);
        VipInfo vipInfo = UserUtil.getVipInfo();
        // Counts as VIP only while vipFreeTime is positive; this drives the price style of
        // newPriceView.
        boolean isVipUser = vipInfo != null && vipInfo.getVipFreeTime() > 0 ? true : false;

        int goldNum = 0;
        int coupon = 0;
        User user = UserUtil.getUser();
        if (user != null) {
            goldNum = (int) user.getAndroidGoldNum();
            coupon = user.getCoupon();
        }

        // Coupons count toward the balance. For example, 100 gold plus 30 coupons against a price
        // of 120 shows "立即购买"; against 150 it shows the recharge-and-buy text.
        if (goldNum + coupon >= preferentGoldNum) {
            buyButton2.setText("立即购买");
        } else {
            buyButton2.setText("余额不足,充值并购买");
        }

        buyCountView.setText("购买：《" + book.getBookTitle() + "》");

        updateVipTips(getBook(), vipInfo, vipTipsView);

        // The old price shows only when it differs from the charged price. The strike-through flag
        // is ORed in and never cleared, which is harmless because the view is hidden whenever the
        // prices match.
        if (bookGoldNum == preferentGoldNum) {
            buyPriceView.setVisibility(View.GONE);
            buyPriceUnitView.setVisibility(View.GONE);
        } else {
            buyPriceView.setVisibility(View.VISIBLE);
            buyPriceUnitView.setVisibility(View.VISIBLE);
            Paint paint = buyPriceView.getPaint();
            paint.setFlags(paint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            buyPriceView.setText(bookGoldNum + "");
        }

        newPriceView.setText(String.format(Locale.getDefault(), "%d金币", preferentGoldNum));
        BuyView.setStyleText(isVipUser, newPriceView, book);
        freeGoldView.setText(String.format(Locale.getDefault(), "余额：%d 金币 + %d 代金券", goldNum, coupon));

        buyDialogView.setVisibility(View.VISIBLE);
        // Only one panel is open at a time, so showing the sheet closes the batch panel.
        if (batchBuyLayout.getVisibility() == View.VISIBLE) {
            hideBatchPanel();
        }
        // The content height is unknown before the first layout. The panel is made INVISIBLE,
        // which still lays it out, and is measured in a posted runnable before animating. Later
        // opens reuse the cached height, which hideBuyDialog also needs.
        if(contentHeight==0){
            buyDialogContent.setVisibility(View.INVISIBLE);
            buyDialogContent.post(new Runnable() {
                @Override
                public void run() {
                    buyDialogContent.setVisibility(View.VISIBLE);
                    contentHeight=buyDialogContent.getHeight();
                    showBuyDialogAnimated();
                }
            });
        }else {
            showBuyDialogAnimated();
        }

    }

    /**
     * The whole-book price the sheet shows and buyBook charges: round(score × 100) gold; tag 7 its
     * own price, tag 8 ceil(score × discount), tag 4 ceil(score × 100) and 20 % off in VIP time;
     * without an offer, VIP time reads VIP books free and takes 20 % off others.
     */
    private static int sheetPrice(Book book) {
        int bookGoldNum = Math.round(book.getBookScore() * 100.0f);
        int preferentGoldNum = bookGoldNum;
        VipInfo vipInfo = UserUtil.getVipInfo();
        boolean isVipUser = vipInfo != null && vipInfo.getVipFreeTime() > 0;
        if (book.hasYouHui()) {
            int bookTag = book.getBookTag();
            // Offer books with a tag other than 7, 8 or 4 keep the rounded list price even in VIP
            // time, because the VIP branch below applies only to books without an offer.
            switch (bookTag) {
                case 7: // 自定义优惠
                    preferentGoldNum = book.getPreferentialBookGoldNum();
                    break;
                case 8: // 折扣
                    // The discount multiplies the bare score, not score × 100. For example, a
                    // score of 1.5 with a discount of 80 gives ceil(120.0) = 120.
                    preferentGoldNum = (int) Math.ceil(book.getBookScore()
                            * book.getDiscount());
                    break;
                case 4:
                    // Rounds up where the list price rounds to nearest. For example, a score near
                    // 1.234 gives 124 here but 123 as the list price. A VIP user then pays
                    // ceil(124 × 0.8) = 100.
                    preferentGoldNum = (int) Math.ceil(book.getBookScore() * 100.0f);
                    if (isVipUser) {
                        preferentGoldNum = (int) Math.ceil(preferentGoldNum * 0.8f);
                    }
                    break;
            }
        } else if (isVipUser) {
            if (book.isVip()) {
                preferentGoldNum = 0;
            } else {
                // For example, a list price of 150 gives round(120.0) = 120. A VIP book in VIP
                // time costs 0.
                preferentGoldNum = Math.round(bookGoldNum * 0.8f);
            }
        }
        return preferentGoldNum;
    }

    int contentHeight = 0;

    /**
     * 隐藏购买层
     */
    public final void hideBuyDialog() {
        // Does nothing if the sheet is already hidden. Otherwise the overlay fades while the
        // content shrinks by contentHeight, and dialogAnimListener marks the overlay INVISIBLE
        // when the shrink ends.
        if(buyDialogView.getVisibility()==View.VISIBLE){
            AnimationUtil.animHide(buyDialogView, null);
            AnimationUtil.animHideWithHeight(buyDialogContent, contentHeight, dialogAnimListener);
        }
    }
    Animator.AnimatorListener dialogAnimListener =new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Marking the overlay INVISIBLE only after the animation lets onKeyDown and the check
            // in hideBuyDialog treat the sheet as closed from then on.
            buyDialogView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * 开始动画显示层
     */
    private void showBuyDialogAnimated() {
        // The overlay and the content animate together; contentHeight must already be measured,
        // which refreshBuyDialog makes sure of before calling this.
        AnimationUtil.animShow(buyDialogView, null);
        AnimationUtil.animShowWithHeight(buyDialogContent, contentHeight, null);
    }


    /**
     * Charges the price the sheet shows (sheetPrice).
     */
    protected void buyBook(Book book, ReadRecord readRecord) {

        int goldNum = 0;
        int coupon = 0;

        // Clamps the chapter index to the last chapter so the chapterInfos lookup below stays in
        // range. For example, index 12 with 10 chapters becomes 9.
        if (readRecord != null && chapterInfos != null && chapterInfos.size() > 0) {
            if (readRecord.getChapterIndex() >= chapterInfos.size()) {
                readRecord.setChapterIndex(chapterInfos.size() - 1);
            }
        }

        setLastBuyType(LastBuyType.zenben_buy);

        attachSF(book);

        if (book.getBookType() == Book.BookType.ONLINE) {
            int bookGoldNum = sheetPrice(book);
            User user = UserUtil.getUser();
            if (user != null) {
                goldNum = (int) user.getAndroidGoldNum();
                coupon = user.getCoupon();
            }

            // With too little balance nothing is bought: the price is passed to setBuyConfig, both
            // panels close, and updateWholeBookView takes over.
            if (goldNum + coupon < bookGoldNum) {
                setBuyConfig(bookGoldNum, 3);
                hideBuyDialog();
                if (batchBuyLayout.getVisibility() == View.VISIBLE) {
                    hideBatchPanel();
                }
                updateWholeBookView(book);
                return;
            }

            // The start chapter comes from chapterInfos, so an empty list stops the purchase with
            // a toast.
            if (chapterInfos == null || chapterInfos.size() == 0) {
                ToastUtil.show(this, "章节列表为空");
                return;
            }
            String startChapterId = null;
            if (readRecord != null) {
                startChapterId = chapterInfos.get(readRecord.getChapterIndex()).getChapter().getId();
            } else {
                // 没有阅读记录,则默认从第一章开始
                startChapterId = chapterInfos.get(0).getChapter().getId();
            }
            if (StringUtil.isEmpty(startChapterId)) {
                ToastUtil.show(this, "startChapterId is null");
            } else {
                // Network is checked last, after the balance and chapter checks; when offline the
                // sheet stays open behind the network dialog.
                if (!NetworkUtil.isAvailable(this)) {
                    showNetWorkDialog("提示", "网络已断开,请设置网络");
                } else {
                    hideBuyDialog();
                    buyByChapterId(startChapterId, bookGoldNum, 1);
                }
            }
        }else if (book.getBookType() == Book.BookType.EPUB) {
            // EPUB books need no start chapter and are charged for the whole book through
            // BuyBookTask. Book types other than ONLINE and EPUB fall through and buy nothing.
            int bookGoldNum = sheetPrice(book);
            User user = UserUtil.getUser();
            if (user != null) {
                goldNum = (int) user.getAndroidGoldNum();
                coupon = user.getCoupon();
            }

            if (goldNum + coupon < bookGoldNum) {
                setBuyConfig(bookGoldNum, 3);
                hideBuyDialog();
                if (batchBuyLayout.getVisibility() == View.VISIBLE) {
                    hideBatchPanel();
                }
                updateWholeBookView(book);
                return;
            }
            if (!NetworkUtil.isAvailable(this)) {
                showNetWorkDialog("提示", "网络已断开,请设置网络");
            } else {
                hideBuyDialog();
                updateBuyInfo2(bookGoldNum);
            }
        }
    }

    /**
     * Charges goldNum for the current book. A null book shows a toast and starts no task.
     */
    protected void updateBuyInfo2(final int goldNum) {

        Book book = getBook();
        if (book == null) {
            ToastUtil.show(this, "book is null");
            return;
        }
        new BuyBookTask(this, book, goldNum) {
            @Override
            protected void onSuccess(Object obj) throws Exception {
                handleResult((Boolean) obj);
            }

            protected void handleResult(Boolean result) throws Exception {
                // A false result only shows a failure toast. A true result logs the purchase with
                // the user id, the task's buy count, the book score and the source name, then
                // calls onBuySuccess.
                if (!result) {
                    ToastUtil.show(getContext(), "购买失败");
                } else {
                    ToastUtil.show(getContext(), "购买成功");
                    String userID = getUser().getUserID();
                    BookDetailsActivity.logPurchase(
                            R2cActivity.this.getApplicationContext(),
                            userID, this.getBuyCount(), getBook().getBookScore(),
                            this.getSourceName());
                    onBuySuccess();
                }

            }

            @Override
            protected void onException(Exception ex) throws RuntimeException {
                // A cancelled task ends silently, too few gold coins opens the recharge dialog,
                // and any other error goes to the base handler.
                if (ex instanceof OperationCanceledException) {
                    return;
                } else if (ex instanceof GoldCoinTooLittleException) {
                    showRechargeDialog();
                }else {
                    super.onException(ex);
                }
            }
        }.execute();
    }
}
