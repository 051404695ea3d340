/*
 * Runs the daily sign-in page, which stacks three kinds of content in one pull-to-refresh list. A
 * Signer supplies the first header and reports user actions, a fixed-models task adds a
 * three-column entrance row as a later header, and a paged cards task fills the adapter. The
 * noMore, loading and currentPage fields are shared by every load path. They make a top refresh
 * restart at page 1, a bottom refresh ask for the next page, and both ignore requests while a task
 * is running. Results of started activities are passed to the Signer, and the Back key is taken
 * over while its prize view is showing.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.activity.sign.ClickEvent;
import com.pelverix.activity.sign.ESource;
import com.pelverix.activity.sign.Signer;
import com.pelverix.activity.sign.SignerListener;
import com.pelverix.adapter.SignCardAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.http.resp.RespSignCard;
import com.pelverix.http.resp.RespSignCardsWrapper;
import com.pelverix.http.resp.RespSignFixedModel;
import com.pelverix.model.Coupon;
import com.pelverix.model.MsgLandModel;
import com.pelverix.model.PunchPrize;
import com.pelverix.model.PunchWeek;
import com.pelverix.model.temp.SF;
import com.pelverix.task.FixedModelsTask;
import com.pelverix.task.SignCardsTask;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.util.ImageLoader;
import com.pelverix.util.LandUtil;

import java.util.List;

import com.pelverix.holder.ItemHolder;

import com.pelverix.util.UrlUtil;

public class SignDetailActivity extends SupperActivity implements AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener {

    public static Intent createIntent(Context context) {
        return new Intent(context, SignDetailActivity.class);
    }

    FrameLayout container;
    PullToRefreshListView listView;
    private SignCardAdapter cardAdapter;
    private TextView footerView;
    private LinearLayout headerLayout;
    /**
     * Set from the last response's end flag; while true, loadCards shows the footer instead of
     * requesting data.
     */
    private boolean noMore = false;
    /**
     * True from the start of a card request until its onFinally, so refreshes can't run
     * overlapping tasks.
     */
    private boolean loading = false;
    /**
     * Last page that returned cards; a bottom refresh requests currentPage + 1.
     */
    private int currentPage = 1;
    private Signer signer;

    @Override
    protected void initView() {
        super.initView();
        container = (FrameLayout) findViewById(R.id.act_sign_detail_layout);
        listView = (PullToRefreshListView) findViewById(R.id.act_sign_detail_list);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_sign_detail;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("每日签到");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        cardAdapter = new SignCardAdapter(this);
        listView.setAdapter(cardAdapter);
        // Adds the signer header now. The entrance row from loadEntranceRow is added later, and
        // only if its task succeeds.
        initSigner();
        loadEntranceRow();
        loadCards(true, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtil.onEvent("Sign_PV");
    }

    /**
     * Logs one view event per card still in the adapter, reading the holders before release() is
     * called on the adapter.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cardAdapter != null) {
            List<ItemHolder> items = cardAdapter.getItemHolders();
            if (items != null && items.size() > 0) {
                for (ItemHolder item : items) {
                    Object obj = item.getData();
                    if (obj instanceof RespSignCard) {
                        RespSignCard signCard = (RespSignCard) obj;
                        AnalyticsUtil.onEvent("Sign_Flow_Card_PV", signCard.getTitle());
                    }
                }
            }
            cardAdapter.release();
        }
    }

    /**
     * Restarts cards from page 1 with the progress dialog, and resets the existing Signer instead
     * of building a second one, which would add a duplicate header.
     */
    @Override
    protected void onRetry() {
        loadCards(true, 1);
        if (signer != null) {
            signer.reset();
        } else {
            initSigner();
        }
    }

    /**
     * Forwards every result to the Signer, which covers the request codes started from the
     * listener in initSigner.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (signer != null) {
            signer.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back is consumed only while the Signer's prize view is showing, passing control to
     * resumeHelpers rather than leaving the page.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                signer != null &&
                signer.getPrizeHelper() != null &&
                signer.getPrizeHelper().isShowing()) {
            signer.resumeHelpers();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTopRefresh() {
        // noMore must be cleared before loadCards, which otherwise returns at its noMore check
        // without loading; the old footer is removed so the list can grow again.
        if (loading) return;
        noMore = false;
        listView.removeFooterView(footerView);
        loadCards(false, 1);
    }

    @Override
    public boolean onBottomRefresh() {
        if (noMore || loading) return false;
        loadCards(false, currentPage + 1);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (cardAdapter == null) return;
        // Header rows share list positions with cards, so the header count is subtracted and
        // out-of-range taps, such as on headers or the footer, are ignored.
        int position = i - listView.getHeaderViewsCount();
        if (position < 0 || position >= cardAdapter.getCount()) return;
        ItemHolder itemHolder = cardAdapter.getItemHolder(position);
        Object obj = itemHolder.getData();
        // Only card items open their landing target, after tagging it with a fixed source code,
        // and the click is logged with the card title.
        if (obj instanceof RespSignCard) {
            RespSignCard signCard = (RespSignCard) obj;
            MsgLandModel land = signCard.getLand();
            land.setSf(SF.create("009"));
            LandUtil.dispatchLand(this, land);
            AnalyticsUtil.onEvent("Sign_Flow_Card_Click", signCard.getTitle());
        }
    }

    /**
     * Runs once per Signer; the null check keeps its header view from being added to the list
     * twice.
     */
    private void initSigner() {
        if (signer == null) {
            signer = Signer.create(this);
            signer.getRepairHelper().getBodyView().setBackgroundColor(Color.WHITE);
            listView.addHeaderView(signer.getRepairHelper().getView());
            signer.setListener(new SignerListener() {
                @Override
                public void onClickEvent(ClickEvent clickEvent) {
                    // Maps each Signer click event to a dialog, view or activity; activities that
                    // return data use request codes handled by onActivityResult.
                    switch (clickEvent) {
                        // Adds the prize and share views to the root frame so they sit above the
                        // list.
                        case EVENT_OPEN_REPAIR:
                            signer.resumeHelpers();
                            container.addView(signer.getPrizeHelper().getView());
                            container.addView(signer.getShareHelper().getView());
                            signer.resumeShareHelper();
                            break;
                        // The progress dialog shown here is closed by the onError or onCoupon
                        // callback below.
                        case EVENT_SIGNING:
                            showProgressDialog("");
                            signer.resumeHelpers();
                            signer.signToday();
                            container.addView(signer.getShareHelper().getView());
                            signer.resumeShareHelper();
                            break;
                        case EVENT_REPAIR:
                            showProgressDialog("");
                            signer.repairSign();
                            break;
                        case EVENT_DRAWER:
                            startActivityForResult(
                                    BarHasSharedWebActivity
                                            .createIntent3(SignDetailActivity.this,
                                                    "抽奖",
                                                    signer.getPrizeUrl(),
                                                    true),
                                    999);
                            break;
                        case EVENT_COUPON:
                            startActivity(MyVouchersActivity.createIntent((Context) SignDetailActivity.this));
                            break;
                        case EVENT_SHARE:
                            startActivity(
                                    BarHasSharedWebActivity
                                            .createIntent3(SignDetailActivity.this,
                                                    "签到抽大奖",
                                                    signer.getPrizeUrl(),
                                                    true));
                            break;
                        case EVENT_RECHARGE:
                            startActivityForResult(
                                    R1Activity.createIntentFromPage(SignDetailActivity.this, SignDetailActivity.class.getName()),
                                    998);
                            break;
                        case EVENT_JUMP_LOGIN:
                            startActivityForResult(LoginActivityNew
                                    .getLaunchIntent(SignDetailActivity.this), 996);
                            break;
                        case EVENT_OPEN_VIP:
                            startActivityForResult(
                                    OpenVipActivity
                                            .createIntent(SignDetailActivity.this, "书架"), 997);
                            break;
                        case EVENT_RELOAD_INFO:
                            signer.loadUserThenSign(false);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onPrize(PunchPrize punchPrize) {

                }

                @Override
                public void onPunchWeek(PunchWeek punchWeek, boolean isRepair) {

                }

                // Any Signer error closes the progress dialog opened for signing or repair.
                @Override
                public void onError(ESource eSource, Exception ex) {
                    closeProgressDialog();
                }

                @Override
                public void onCoupon(Coupon coupon) {
                    closeProgressDialog();
                }
            });
        }
    }

    /**
     * Row container for the entrance header; weightSum 7 equals the column weights set in
     * addEntrance.
     */
    private LinearLayout createEntranceRowLayout() {
        LinearLayout layout = new LinearLayout(this);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(lp);
        layout.setWeightSum(7);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        return layout;
    }

    /**
     * Builds one entrance column with an icon, a one-line description and a photo. Column 0 gets
     * weight 3 and is left-aligned, and columns 1 and 2 get weight 2 and are centered, so the
     * first takes 3/7 of the width.
     */
    private void addEntrance(int position, final RespSignFixedModel signFixedModel, LinearLayout layout) {
        float wight;
        boolean isCenter;
        if (position == 0) {
            wight = 3;
            isCenter = false;
        } else {
            wight = 2;
            isCenter = true;
        }
        LinearLayout ll = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, wight);
        ll.setLayoutParams(lp);
        ll.setOrientation(LinearLayout.VERTICAL);
        if (isCenter) {
            ll.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        int padding = ScreenUtil.dip2px(this, 15);
        ll.setPadding(padding, padding, padding, padding);
        ImageView iconLogo = new ImageView(this);
        LinearLayout.LayoutParams iconLogoLP = new LinearLayout.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, ScreenUtil.dip2px(this, 17));
        iconLogo.setLayoutParams(iconLogoLP);

        // Image loading errors fall back to the default drawable instead of leaving the view empty
        // or crashing the row.
        try {
            String iconUrl = signFixedModel.getImgTitle();
            ImageLoader.displayImage(UrlUtil.getImageUrl(iconUrl),
                    iconUrl,
                    iconLogo,
                    R.drawable.ic_book_default_hor);
        } catch (Exception e) {
            iconLogo.setImageResource(R.drawable.ic_book_default_hor);
        }
        // 描述
        final String description = signFixedModel.getDescription();
        TextView descriptionText = new TextView(this);
        descriptionText.setPadding(0, ScreenUtil.dip2px(this, 5), 0, ScreenUtil.dip2px(this, 6));
        descriptionText.setMaxLines(1);
        descriptionText.setEllipsize(TextUtils.TruncateAt.END);
        descriptionText.setGravity(Gravity.CENTER);
        descriptionText.setTextColor(0xFFA2A2A2);
        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        descriptionText.setText(description);
        // 图片
        ImageView photoId = new ImageView(this);
        LinearLayout.LayoutParams photoIdLp = new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(this, 82));
        photoId.setLayoutParams(photoIdLp);
        photoId.setScaleType(ImageView.ScaleType.CENTER_CROP);
        try {
            String photoIdUrl = signFixedModel.getImg();
            ImageLoader.displayImage(UrlUtil.getImageUrl(photoIdUrl),
                    photoIdUrl,
                    photoId,
                    R.drawable.ic_book_default_hor);
        } catch (Exception e) {
            photoId.setImageResource(R.drawable.ic_book_default_hor);
        }
        ll.addView(iconLogo);
        ll.addView(descriptionText);
        ll.addView(photoId);

        // The land object is tagged once while the view is built, and the click handler later
        // dispatches that same object.
        final MsgLandModel land = signFixedModel.getLand();
        land.setSf(SF.create("009"));
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LandUtil.dispatchLand(SignDetailActivity.this, land);
                AnalyticsUtil.onEvent("Sign_Entrance_Click", description);
            }
        });

        layout.addView(ll);

        // A thin divider follows columns 0 and 1 only, so three columns get two dividers and none
        // is placed after the last one.
        if (position < 2) {
            View line = new View(this);
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ScreenUtil.dip2px(this, 0.5f), AbsListView.LayoutParams.MATCH_PARENT);
            lineParams.setMargins(0, padding, 0, padding);
            line.setLayoutParams(lineParams);
            line.setBackgroundColor(0xFFF6F5F6);
            layout.addView(line);
        }
    }

    /**
     * Removes any earlier footer first, so repeated calls from loadCards and onFinally leave only
     * one footer.
     */
    private void addNoMoreFooter() {
        if (footerView != null) {
            listView.removeFooterView(footerView);
        }
        footerView = new TextView(this);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(this, 48));
        footerView.setLayoutParams(lp);
        footerView.setGravity(Gravity.CENTER);
        footerView.setText("没有更多啦～");
        footerView.setTextColor(0xFFA2A2A2);
        listView.addFooterView(footerView);
        cardAdapter.notifyDataSetChanged();
    }

    private void loadEntranceRow() {
        new FixedModelsTask(this) {
            @Override
            protected void onSuccess(List<RespSignFixedModel> fixedModels) throws Exception {
                super.onSuccess(fixedModels);
                // Fewer than three models means no row at all; extra models past the third are
                // ignored.
                if (fixedModels == null || fixedModels.size() < 3) return;

                // Replaces an earlier entrance row rather than stacking a second one.
                if (headerLayout != null) {
                    listView.removeHeaderView(headerLayout);
                }
                headerLayout = createEntranceRowLayout();
                for (int i = 0; i < 3; i++) {
                    RespSignFixedModel signFixedModel = fixedModels.get(i);
                    addEntrance(i, signFixedModel, headerLayout);
                }
                listView.addHeaderView(headerLayout);
            }
        }.execute();
    }

    /**
     * Loads one page of cards; isProgress shows the blocking dialog only for the first load and
     * retries, not for pull refreshes.
     */
    private void loadCards(final boolean isProgress, int page) {
        if (noMore) {
            addNoMoreFooter();
            return;
        }
        if (loading) return;
        if (isProgress) showProgressDialog("");

        loading = true;
        new SignCardsTask(this, page) {
            @Override
            protected void onSuccess(RespSignCardsWrapper wrapper) throws Exception {
                super.onSuccess(wrapper);
                if (wrapper == null) return;
                // noMore is updated before the empty check, so an empty last page still stops
                // further paging.
                noMore = wrapper.isEnd();
                List<RespSignCard> cards = wrapper.getSignInterfaceCards();
                // An empty or missing list changes neither the cards nor currentPage, so a page-1
                // refresh that returns nothing keeps the old cards.
                if (cards == null || cards.size() == 0) return;
                // Page 1 replaces the current cards, while later pages append; clearing happens
                // only once new cards have arrived.
                if (getPage() == 1) {
                    cardAdapter.clearData();
                }
                removeErrorView();
                currentPage = getPage();
                for (RespSignCard card : cards) {
                    cardAdapter.addData(card, null);
                }
                cardAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // Only a failed first page swaps in the error view; a failed next page leaves the
                // loaded cards on screen.
                if (getPage() == 1) {
                    showErrorView(container, e);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Runs after success or failure: it clears loading, ends both pull indicators and
                // closes the dialog, then adds the end footer if the last response marked the end.
                super.onFinally();
                loading = false;
                listView.setTopRefreshComplete();
                listView.setBottomRefreshComplete();
                closeProgressDialog();
                if (noMore) {
                    addNoMoreFooter();
                }
            }
        }.execute();
    }
}
