/*
 * Base screen for one category's book list, or for a VIP library when the intent carries no
 * category, with rows of filter tags, pull-to-refresh, paging and a placeholder for empty or error
 * results. The view fields must be set by initView before the rest of onCreate runs. onCreate
 * wires the list, the state header, the refresh handler and the scroll listeners, then starts a
 * load unless this is the VIP library. Subclasses supply the hooks loadData, loadNextPage,
 * onRightClick and onLoadStart. Tag rows from createTagLayout send taps to FilterTagListener,
 * which updates the filter fields and the collapsed-title text and then shows the loading overlay.
 * The static pendingTagFilterCount blocks further tag taps until releasePendingTagTap lowers it,
 * and verticalOffset with scrollY decides whether a pull may refresh.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;
import cn.iwgang.familiarrecyclerview.refresh.OnLoadMoreListener;

import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.adapter.ClassifyBookAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.enums.BookRechargeType;
import com.pelverix.enums.Order;
import com.pelverix.enums.UserHobbyType;
import com.pelverix.enums.WritingStatus;
import com.pelverix.model.Book;
import com.pelverix.model.SmallCategory;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.model.temp.SF;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.util.ChannelManager;
import com.pelverix.util.UserUtil;
import com.pelverix.widget.PtrRefreshHeader;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 分类详情（含VIP书库）
 */
public class BaseClassifyActivity extends SupperActivity implements View.OnClickListener, FamiliarRecyclerView.OnItemClickListener, OnLoadMoreListener, PtrHandler {

    /**
     * Text colors for tags. The selected color is also used for the selected tag's border and for
     * the loading spinner.
     */
    private static final int UNSELECTED_TEXT_COLOR = 0xFF353C46;
    private static final int SELECTED_TEXT_COLOR = 0xFF529BFF;

    //标签点击后尚未处理完的次数，不为0时忽略标签点击
    private static AtomicLong pendingTagFilterCount = new AtomicLong();
    /**
     * Shown in the title bar while the app bar is not collapsed. It is the category name, "VIP书库"
     * when there is no category, or "其它" when the name is empty.
     */
    private String categoryTitle;
    /**
     * Header row at the top of the list that holds the empty or error view. It is 5dp tall
     * normally and grows to emptyViewHeight when a state view is shown.
     */
    private FrameLayout stateContainer;
    /**
     * Screen height in pixels minus 260dp, set in initStateViews.
     */
    private int emptyViewHeight;
    private View emptyView2;
    private View errorView2;
    protected View backIcon;
    protected View titleBarMiddle;
    protected TextView titleText;
    protected View hungFlag;
    protected View rightView;
    protected PtrFrameLayout refreshLayout;
    protected PtrRefreshHeader refreshHeader;
    protected AppBarLayout appBarLayout;
    protected LinearLayout tagContainer;
    protected FamiliarRecyclerView recyclerView;
    protected LinearLayout loadingLayout;
    protected MaterialHeader materialHeader;
    protected View barLine;
    protected ClassifyBookAdapter adapter;
    protected SmallCategory category;
    /**
     * Last offset reported by the app bar: 0 when fully expanded, negative while collapsing.
     * Refresh is only allowed while it is 0.
     */
    protected int verticalOffset = 0;
    /**
     * Running sum of the list's vertical scroll deltas since the listener was added. A value of 0
     * or less is treated as the top of the list.
     */
    protected int scrollY = 0;
    protected int currentPage = 1;
    protected String selectedLabel = "";
    protected Order order = Order.Hot;
    protected WritingStatus writingStatus = WritingStatus.Unknown;

    protected UserHobbyType userHobby = UserHobbyType.woman;
    protected BookRechargeType rechargeType = BookRechargeType.Default;
    /**
     * Parts of the collapsed title. The label, status and recharge parts are either empty (for
     * "全部") or the tag text followed by "，". The order part is the order tag text itself.
     */
    protected String labelText = "";
    protected String statusText = "";
    protected String rechargeText = "";
    protected String orderText ="按热门";


    /**
     * Pixel size of 1dp, computed lazily on first use in updatePlaceholderHeight.
     */
    private int unitPx = 0;

    /**
     * Read by onLoadMore, onRefreshBegin and toggleLoading to refuse a load while another one is
     * running.
     */
    protected boolean isLoading = false;

    /**
     * When true, onLoadMore ends the footer without asking for another page.
     */
    protected boolean isLastPage = false;

    /**
     * Looks up the title bar, refresh, app bar, tag, list and loading views. onCreate uses these
     * fields directly, so they must be set before its body runs.
     */
    @Override
    protected void initView() {

        super.initView();

        backIcon = findViewById(R.id.act_classify_bar_icon_left);
        titleBarMiddle = findViewById(R.id.act_classify_bar_middle);
        titleText = (TextView) this.findViewById(R.id.act_classify_bar_title);
        hungFlag = findViewById(R.id.act_classify_bar_hung_flag);
        rightView = findViewById(R.id.act_classify_bar_right);

        refreshLayout = (PtrFrameLayout) this.findViewById(R.id.act_classify_refresh_layout);
        refreshHeader = (PtrRefreshHeader) this.findViewById(R.id.act_classify_refresh_header);

        appBarLayout = (AppBarLayout) findViewById(R.id.act_classify_app_bar_layout);

        tagContainer = (LinearLayout) this.findViewById(R.id.act_classify_tag_container);

        recyclerView = (FamiliarRecyclerView) this.findViewById(R.id.act_classify_recycler_view);

        loadingLayout = (LinearLayout) this.findViewById(R.id.act_classify_mater_layout);

        materialHeader = (MaterialHeader) this.findViewById(R.id.act_classify_refresh_mater);

        barLine =  this.findViewById(R.id.act_classify_bar_line);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_classify_details;
    }

    /**
     * Retrying always reloads from scratch (isReload true).
     */
    @Override
    protected void onRetry() {
        loadData(true);
    }

    //"wb"渠道显示标题栏分隔线
    private void updateBarLineForChannel(){
        if("wb".equals(ChannelManager.getInstance().getChannel())){
            barLine.setVisibility(View.VISIBLE);
        }else{
            barLine.setVisibility(View.GONE);
        }
    }


    /**
     * Hook called with true when the VIP library opens and with false when a hobby tag is tapped.
     * Empty by default.
     */
    protected void onLoadStart(boolean visible) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The counter is static and outlives any single screen. Resetting it stops a count left
        // over from an earlier screen from blocking tag taps here.
        pendingTagFilterCount.set(0L);

        // Taken from the stored user preference. It decides which hobby tag starts selected.
        userHobby = UserHobbyType.fromValue(UserUtil.getUserHobby());

        // A missing "category" extra means this screen is the VIP library.
        category = (SmallCategory) getIntent().getSerializableExtra("category");

        boolean isVipLibrary = false;

        if (category == null) {
            isVipLibrary = true;
            // This runs before the adapter and the listeners below are set up, so an override
            // cannot rely on them.
            onLoadStart(true);
            categoryTitle = "VIP书库";
        } else {
            categoryTitle = category.getName();
        }

        if (StringUtil.isEmpty(categoryTitle)) {
            categoryTitle = "其它";
        }

        this.titleText.setText(categoryTitle);

        this.backIcon.setOnClickListener(this);
        this.rightView.setOnClickListener(this);
        this.titleBarMiddle.setOnClickListener(this);

        LinearLayoutManager llm = new LinearLayoutManager(this) {

            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                // Any exception from layout is printed and swallowed instead of ending the activity.
                // (Layout also runs during a pull-to-refresh, so the reloaded rows show.)
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };

        llm.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(llm);

        // Adds the state container as the list's first header before the adapter is attached.
        initStateViews();

        if (AnalyticsUtil.supportRipple()) {
            recyclerView.setItemRippleResource(R.drawable.item_ripple_def);
        }

        adapter = new ClassifyBookAdapter(this);

        this.recyclerView.setAdapter(adapter);

        this.recyclerView.setOnLoadMoreListener(this);

        this.recyclerView.setOnItemClickListener(this);

        // The refresh layout asks this class whether a pull may start and when to load. The custom
        // header also follows the pull state.
        this.refreshLayout.setPtrHandler(this);

        this.refreshLayout.addPtrUIHandler(refreshHeader);

        // A sideways drag, such as one across a tag row, does not start a pull.
        this.refreshLayout.disableWhenHorizontalMove(true);

        this.materialHeader.setColorSchemeColors(new int[]{SELECTED_TEXT_COLOR});

        addScrollListeners();

        updateBarLineForChannel();

        // The VIP library does not load here; starting its load is left to onLoadStart(true).
        if (!isVipLibrary) {
            loadData(true);
        }

    }

    @Override
    public void onClick(View view) {
        // The back icon closes the screen and the right view goes to onRightClick. Tapping the
        // middle of the title resets verticalOffset to 0 at once, so refresh is allowed before the
        // offset listener reports the expansion.
        if (view == backIcon) {
            finish();
            return;
        }
        if (view == rightView) {
            onRightClick();
            return;
        }
        if (view == titleBarMiddle) {
            this.verticalOffset = 0;
            this.appBarLayout.setExpanded(true);
        }
    }

    //分类右上角按钮的点击回调
    protected void onRightClick() {

    }


    /**
     * Tracks the app bar offset and the list scroll. In the collapsed state the title shows the
     * filter summary and the title middle becomes tappable, and an idle list at the top re-expands
     * the app bar.
     */
    private void addScrollListeners() {

        this.appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                BaseClassifyActivity.this.verticalOffset = verticalOffset;

                // The range used is the app bar's full height. For example, with a height of 300,
                // an offset of -300 counts as collapsed and -150 does not.
                int totalScrollRange = BaseClassifyActivity.this.appBarLayout.getHeight();

                // A height of 0 means the bar has not been measured yet. In that case the flag
                // stays hidden and the title middle cannot be tapped.
                if (totalScrollRange == 0) {

                    BaseClassifyActivity.this.hungFlag.setVisibility(View.GONE);

                    BaseClassifyActivity.this.titleBarMiddle.setEnabled(false);

                } else {

                    if (verticalOffset <= -totalScrollRange) {

                        if (hungFlag.getVisibility() != View.VISIBLE) {

                            hungFlag.setVisibility(View.VISIBLE);
                        }

                        titleBarMiddle.setEnabled(true);

                        // For example, label "言情", status "连载", recharge "全部" and order "按最新" give
                        // "言情，连载，按最新".
                        titleText.setText(labelText + statusText + rechargeText + orderText);

                    } else {

                        if (hungFlag.getVisibility() != View.GONE) {

                            hungFlag.setVisibility(View.GONE);
                        }
                        titleBarMiddle.setEnabled(false);
                        titleText.setText(categoryTitle);
                    }
                }

            }

        });

        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // dy is positive when scrolling down, so the sum returns to 0 once the list is
                // scrolled back up by the same amount.
                BaseClassifyActivity.this.scrollY += dy;

                // Expansion happens only if the list is idle when this callback runs. Callbacks
                // during a drag or fling do not expand the bar.
                if (BaseClassifyActivity.this.recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    if (BaseClassifyActivity.this.scrollY <= 0) {
                        BaseClassifyActivity.this.appBarLayout.setExpanded(true);
                    }
                }

            }

        });

    }

    /**
     * Builds the header that hosts the state views. It is 5dp tall with 5dp top padding on a light
     * gray background. It also inflates the empty view (with its fixed message) and the error
     * view, whose button reloads from scratch. Then it computes the expanded height; for example,
     * a 1920px screen at density 3 gives 1920 - 780 = 1140px.
     */
    private void initStateViews() {

        int placeViewHeight = ScreenUtil.dip2px(this, 5f);

        ViewGroup.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, placeViewHeight);

        this.stateContainer = new FrameLayout(this);

        this.stateContainer.setLayoutParams(params);

        this.stateContainer.setBackgroundColor(0xFFf6f6f6);

        this.stateContainer.setPadding(0, placeViewHeight, 0, 0);

        this.recyclerView.addHeaderView(this.stateContainer);

        // Inflated with no parent, so the layout's root params are dropped. When added to the
        // FrameLayout later, the view gets that container's default params, which fill both
        // directions.
        this.emptyView2 = LayoutInflater.from(this).inflate(R.layout.layout_with_out_data, null);

        TextView textView=(TextView)this.emptyView2.findViewById(R.id.tv_without_data_msg);

        textView.setText("该标签没有书籍哟，换个试试吧");

        this.errorView2 = LayoutInflater.from(this).inflate(R.layout.layout_error_on_retry_view, null);

        this.emptyView2.setBackgroundColor(Color.WHITE);

        this.errorView2.setBackgroundColor(Color.WHITE);

        this.errorView2.findViewById(R.id.layout_error_on_retry_view_btn_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                loadData(true);

            }

        });

        DisplayMetrics metrics = new DisplayMetrics();

        Display display = ScreenUtil.getDisplay(this);

        display.getMetrics(metrics);

        this.emptyViewHeight = metrics.heightPixels - ScreenUtil.dip2px(this, 260f);

    }

    /**
     * Clears the list and shows a single state view in the enlarged header. A null error means the
     * load returned no books and shows the empty view. Any other error shows the error view, whose
     * message depends on whether the network is available.
     */
    protected void prepareErrorView(Exception error){

        clearAdapterData();

        this.stateContainer.setVisibility(View.VISIBLE);

        // Only one state view may sit in the container, so any earlier one is removed first.
        if (this.stateContainer.getChildCount() > 0) {

            this.stateContainer.removeAllViews();
        }

        this.updatePlaceholderHeight(true);

        if (error == null) {

            this.stateContainer.addView(this.emptyView2);

        } else {

            String message = NetworkUtil.isAvailable(SupperApplication.getInstance()) ? "加载失败，请稍后再试！" : "网络无法连接";

            ((TextView)this.errorView2.findViewById(R.id.layout_error_on_retry_view_err_msg)).setText(message);

            this.stateContainer.addView(this.errorView2);

        }

    }

    /**
     * Switches the header between the full state height (expand true) and 5dp. For example, at
     * density 2, unitPx is 2 and the small height is 10px. The layout params are only reapplied
     * when the height actually changes, which avoids a needless layout pass.
     */
    protected void updatePlaceholderHeight(boolean expand) {

        if (this.unitPx == 0) {

            this.unitPx = ScreenUtil.dip2px(this, 1);
        }

        ViewGroup.LayoutParams layoutParams = this.stateContainer.getLayoutParams();

        boolean isChange = false;

        // The width is forced to fill the row in both modes.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        if (expand) {

            if (layoutParams.height != this.emptyViewHeight) {

                layoutParams.height = this.emptyViewHeight;

                isChange = true;
            }

        } else {
            int temp = unitPx * 5;

            if (layoutParams.height != temp) {
                layoutParams.height = temp;
                isChange = true;

            }

        }

        if (isChange) {
            this.stateContainer.setLayoutParams(layoutParams);
        }

    }

    private void doNothing() {


    }

    /**
     * Same as the two-argument version, with a 6dp top and bottom margin.
     */
    protected TagLayout createTagLayout(TagItem2[] itemArr) {

        return createTagLayout(itemArr, ScreenUtil.dip2px(this, 6f));
    }

    /**
     * Builds a scrollable row of tags. Each tag is 25dp tall, has 15dp of left and right padding,
     * no vertical padding, and the given margin above and below only. Every tap goes to a new
     * FilterTagListener. A null or empty array gives a row with no tags.
     */
    protected TagLayout createTagLayout(TagItem2[] itemArr, int margin) {

        TagLayout tagLayout = new TagLayout(this);

        int pxLr = ScreenUtil.dip2px(this, 15f);
        int pxTb = 0;

        tagLayout.setTagHeight(ScreenUtil.dip2px(this, 25f));

        tagLayout.setTagMargin(0, margin, 0, margin);

        tagLayout.setTagPadding(pxLr, pxTb, pxLr, pxTb);

        tagLayout.setOnTagListener(new FilterTagListener());

        if (itemArr != null && itemArr.length != 0) {

            tagLayout.addTags(itemArr);

            tagLayout.drawTagViews();
        }

        return tagLayout;
    }

    /**
     * 用户偏好
     * @return
     */
    protected TagItem2[] getHobbyTags() {

        TagItem2[] tags = new TagItem2[]{

                TagItem2.create("女生原创", UserHobbyType.woman, this.userHobby == UserHobbyType.woman),

                TagItem2.create("男生原创", UserHobbyType.man, this.userHobby == UserHobbyType.man),

                TagItem2.create("出版图书", UserHobbyType.publish, this.userHobby == UserHobbyType.publish),
        };

        return tags;
    }

    /**
     * "全部" starts selected, which matches the initial writingStatus of Unknown.
     */
    protected TagItem2[] getWritingStatusTags() {

        TagItem2[] tags = new TagItem2[]{

                TagItem2.create("全部", WritingStatus.Unknown, true),

                TagItem2.create("连载", WritingStatus.Writing, false),

                TagItem2.create("完结", WritingStatus.Completed, false),
        };

        return tags;
    }

    /**
     * "全部" starts selected, which matches the initial rechargeType of Default.
     */
    protected TagItem2[] getRechargeTypeTags() {

        TagItem2[] tags = new TagItem2[]{

                TagItem2.create("全部", BookRechargeType.Default, true),

                TagItem2.create("VIP", BookRechargeType.Vip, false),

                TagItem2.create("收费", BookRechargeType.Recharge, false),

                TagItem2.create("免费", BookRechargeType.Free, false)
        };

        return tags;

    }

    /**
     * 排序标签，漫画分类不显示"按收藏"
     */
    protected TagItem2[] createOrderTagItems(){

        boolean isCartoonOrComics = category != null && category.isCartoon();

        TagItem2 tagItemArr[] = new TagItem2[isCartoonOrComics?3:4];

        tagItemArr[0] = TagItem2.create("按热门", Order.Hot, true);

        int i=1;

        if(!isCartoonOrComics){
            tagItemArr[i] = TagItem2.create("按收藏", Order.Favourite, false);
            i++;
        }

        tagItemArr[i] = TagItem2.create("按最新", Order.New, false);
        i++;

        tagItemArr[i]  = TagItem2.create("按评分", Order.Star, false);

        return tagItemArr;
    }

    /**
     * Each handled tag tap raises the counter by one, so one call here per tap lets taps through
     * again. The check keeps the count from going below zero.
     */
    protected void releasePendingTagTap() {
        if (pendingTagFilterCount.get() > 0L) {
            pendingTagFilterCount.decrementAndGet();
        }
    }

    /**
     * Only clears and notifies when the adapter holds items, so an empty list causes no redraw.
     */
    private void clearAdapterData() {
        if (this.adapter != null && this.adapter.getItemCount() > 0) {

            this.adapter.clearData();

            this.adapter.notifyDataSetChanged();

        }
    }

    /**
     * The static tap counter is reset here as well, but only when an adapter was created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (this.adapter != null) {
            this.adapter.destroy();
            pendingTagFilterCount.set(0L);
        }

    }

    /**
     * Refuses a new page while on the last page, while loading, while refreshing, or while the
     * overlay is visible. The footer is still told it is done, so it does not stay in its loading
     * state.
     */
    @Override
    public void onLoadMore() {
        if (this.isLastPage || this.isLoading || this.refreshLayout.isRefreshing() || this.loadingLayout.getVisibility() == View.VISIBLE) {
            this.recyclerView.refreshBootomComplete();
            return;
        }

        loadNextPage();
    }

    /**
     * Hook that fetches the next page. Empty by default.
     */
    protected void loadNextPage(){

    }

    /**
     * Opens the book detail screen for the tapped row. The runtime class name picks the source
     * code: "012" for ClassifyDetailsActivity and "016" for any other subclass. The same name plus
     * "_a" for a Book or "_b" for a BookItem is passed to the detail intent. Rows holding any
     * other type do nothing.
     */
    @Override
    public void onItemClick(FamiliarRecyclerView parent, View view, int position) {

        // Positions outside the adapter's items are ignored.
        if (position < 0 || position >= this.adapter.getItemCount()) {

            return;
        }

        String prefix_htm = this.getClass().getSimpleName();


        String sourceCode = "ClassifyDetailsActivity".equalsIgnoreCase(prefix_htm)?"012":"016";

        Object obj = this.adapter.getItem(position).getData();

        if (obj instanceof Book) {

            Book book = (Book) obj;

            Intent intent = BookDetailsActivity.buildIntentWithTitle(this, book.getBookID(), book.getBookTitle(), prefix_htm + "_a");

            SupperActivity.putSfExtra(SF.create(sourceCode), intent);

            startActivity(intent);

        } else if (obj instanceof BookItem) {

            BookItem bookItem = (BookItem) obj;

            Intent intent = BookDetailsActivity.buildIntentWithTitle(this, bookItem.getId(), bookItem.getTitle(), prefix_htm + "_b");

            SupperActivity.putSfExtra(SF.create(sourceCode), intent);

            startActivity(intent);

        }

    }

    /**
     * A pull may start only when the app bar is fully expanded and the list is at its top.
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {

        return this.verticalOffset == 0 && this.scrollY == 0;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {

        // If another load is running, the refresh is ended at once so the header does not stay in
        // its refreshing state. (isRefreshing() is already true here: ultra-ptr sets LOADING first.)
        if (this.isLoading || this.loadingLayout.getVisibility() == View.VISIBLE) {
            this.refreshLayout.refreshComplete();
            return;
        }

        // A pull-to-refresh loads with isReload false.
        this.loadData(false);

    }

    /**
     * Hook that performs a load. The initial load and retries pass true; pull-to-refresh and tag
     * filtering pass false.
     */
    protected void loadData(boolean isReload) {
    }

    /**
     * Showing is refused while a load runs or while refreshing. In that case neither the overlay
     * nor a load is started. Hiding always resets the spinner.
     */
    protected void toggleLoading(boolean isSelected) {

        if (isSelected) {
            if (this.isLoading || this.refreshLayout.isRefreshing()) {
                return;
            }
            this.loadingLayout.setVisibility(View.VISIBLE);
            // Starts the spinner animation on the overlay header. A null frame is passed because
            // the spinner is not inside a refresh layout.
            this.materialHeader.onUIRefreshBegin(null);
            this.loadData(false);
        } else {
            this.loadingLayout.setVisibility(View.GONE);
            this.materialHeader.onUIReset(null);
        }

    }

    /**
     * Receives the item of a tag tapped in a TagLayout.
     */
    interface OnTagListener {

        void onTagSelected(TagItem2 tagItem);

    }

    /**
     * One tag. Its text is shown and reported to analytics, and its value is either one of the
     * filter enums or a String label. The selected flag only sets the first drawing; taps recolor
     * the views but do not change this flag.
     */
    static final class TagItem2 {

        private final String text;
        private final Object value;

        private boolean selected = false;

        private TagItem2(String text, Object value, boolean selected) {
            this.text = text;
            this.value = value;
            this.selected = selected;
        }

        public String getText() {
            return text;
        }

        public Object getValue() {
            return value;
        }

        public static TagItem2 create(String text, Object value) {
            return new TagItem2(text, value, false);
        }

        public static TagItem2 create(String text, Object value, boolean selected) {
            return new TagItem2(text, value, selected);
        }

        public boolean isSelected() {
            return this.selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

    }

    /**
     * A horizontally scrolling row of tags held in a single horizontal LinearLayout. addTag and
     * addTags collect items, and drawTagViews turns each stored item into a TextView using the
     * size, padding and margin set beforehand.
     */
    static class TagLayout extends HorizontalScrollView {

        private LinearLayout mLinear;

        private ArrayList<TagItem2> mData = new ArrayList<>();

        /**
         * A value of 0 leaves that dimension as wrap-content.
         */
        private int tagWidth = 0;
        private int tagHeight = 0;

        private int paddingTop = 0;
        private int paddingLeft = 0;
        private int paddingRight = 0;
        private int paddingBottom = 0;

        private int marginTop = 0;
        private int marginLeft = 0;
        private int marginRight = 0;
        private int marginBottom = 0;

        private OnTagListener mOnTagListener;

        public TagLayout(Context context) {

            super(context);

            this.init(context);
        }

        public TagLayout(Context context, AttributeSet attrs) {

            super(context, attrs);

            this.init(context);
        }

        public TagLayout(Context context, AttributeSet attrs, int defStyleAttr) {

            super(context, attrs, defStyleAttr);

            this.init(context);
        }

        /**
         * A HorizontalScrollView may have only one direct child, so all tag views go into this one
         * LinearLayout.
         */
        private void init(Context context) {

            this.mLinear = new LinearLayout(context);

            this.mLinear.setOrientation(LinearLayout.HORIZONTAL);

            this.mLinear.setHorizontalScrollBarEnabled(false);

            this.addView(this.mLinear);

            this.setHorizontalScrollBarEnabled(false);

        }

        public void setOnTagListener(OnTagListener listener) {

            this.mOnTagListener = listener;
        }

        /**
         * White fill, 20dp corner radius and a 1dp border in the selected color. A new drawable is
         * made on each call, so tags do not share one background.
         */
        private GradientDrawable getCheckSelectedDrawable() {

            GradientDrawable gd = new GradientDrawable();

            gd.setColor(0xFFFFFFFF);

            gd.setCornerRadius(ScreenUtil.dip2px(this.getContext(), 20f));

            gd.setStroke(ScreenUtil.dip2px(this.getContext(), 1f), SELECTED_TEXT_COLOR);

            return gd;
        }

        public void setTagHeight(int height) {

            this.tagHeight = height;

        }

        public void setTagWidth(int width) {

            this.tagWidth = width;

        }

        public void setTagPadding(int padding) {

            this.setTagPadding(padding, padding, padding, padding);

        }

        public void setTagPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {

            this.paddingTop = paddingTop;
            this.paddingLeft = paddingLeft;
            this.paddingRight = paddingRight;
            this.paddingBottom = paddingBottom;
        }

        public void setTagPaddingTop(int paddingTop) {

            this.paddingTop = paddingTop;

        }

        public void setTagPaddingLeft(int paddingLeft) {

            this.paddingLeft = paddingLeft;

        }

        public void setTagPaddingRight(int paddingRight) {

            this.paddingRight = paddingRight;

        }

        public void setTagPaddingBottom(int paddingBottom) {

            this.paddingBottom = paddingBottom;

        }

        public void setTagMargin(int margin) {

            this.setTagMargin(margin, margin, margin, margin);

        }

        public void setTagMargin(int marginLeft, int marginTop, int marginRight, int marginBottom) {

            this.marginTop = marginTop;

            this.marginLeft = marginLeft;

            this.marginRight = marginRight;

            this.marginBottom = marginBottom;
        }

        public void setTagMarginTop(int marginTop) {

            this.marginTop = marginTop;

        }

        public void setTagMarginLeft(int marginLeft) {

            this.marginLeft = marginLeft;

        }

        public void setTagMarginRight(int marginRight) {

            this.marginRight = marginRight;

        }

        public void setTagMarginBottom(int marginBottom) {

            this.marginBottom = marginBottom;

        }

        /**
         * Null items are dropped.
         */
        public void addTag(TagItem2 item) {
            this.checkTagArr();

            if (item != null) {

                this.mData.add(item);

            }
        }

        public void addTags(TagItem2[] items) {

            for (TagItem2 item: items) {

                this.addTag(item);

            }

        }

        public void addTags(ArrayList<TagItem2> items) {

            for (TagItem2 item: items) {

                this.addTag(item);

            }

        }

        /**
         * Appends one centered 13dp TextView per stored item. Selected items get the bordered
         * drawable and the others a transparent background. Each view keeps its item as its view
         * tag for the click handler.
         */
        public void drawTagViews() {

            if (this.mData == null || this.mData.size() == 0) {

                return;
            }

            for (TagItem2 item: this.mData) {

                TextView tv = new TextView(this.getContext());

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                lp.setMargins(this.marginLeft, this.marginTop, this.marginRight, this.marginBottom);

                if (this.tagWidth != 0) {

                    lp.width = this.tagWidth;
                }

                if (this.tagHeight != 0) {
                    lp.height = this.tagHeight;
                }

                tv.setGravity(Gravity.CENTER);

                tv.setLayoutParams(lp);

                tv.setText(item.getText());

                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);

                tv.setPadding(this.paddingLeft, this.paddingTop, this.paddingRight, this.paddingBottom);

                if (item.isSelected()) {

                    tv.setTextColor(SELECTED_TEXT_COLOR);
                    tv.setBackgroundDrawable(this.getCheckSelectedDrawable());
                } else {

                    tv.setTextColor(UNSELECTED_TEXT_COLOR);
                    tv.setBackgroundColor(Color.TRANSPARENT);

                }

                tv.setTag(item);

                tv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The counter is static, so while it is above zero, taps are ignored in
                        // every tag row, not just this one.
                        if (BaseClassifyActivity.pendingTagFilterCount.get() == 0) {
                            TextView textView = (TextView) view;

                            TagItem2 tagItem = textView.getTag() == null ? null : (TagItem2) textView.getTag();

                            if (tagItem != null) {

                                int count = TagLayout.this.mLinear.getChildCount();

                                // Every child is cast to TextView, which holds because
                                // drawTagViews only adds TextViews here. Exactly the tapped view
                                // is drawn as selected.
                                for (int i = 0; i < count; i++) {

                                    TextView itemTextView = (TextView) TagLayout.this.mLinear.getChildAt(i);

                                    if (itemTextView == textView) {

                                        itemTextView.setTextColor(SELECTED_TEXT_COLOR);
                                        itemTextView.setBackgroundDrawable(TagLayout.this.getCheckSelectedDrawable());

                                    } else {

                                        itemTextView.setTextColor(UNSELECTED_TEXT_COLOR);
                                        itemTextView.setBackgroundColor(Color.TRANSPARENT);

                                    }

                                }

                                // The pending count is raised before the listener runs, so further
                                // tag taps in any row are ignored until releasePendingTagTap brings the
                                // count back to zero.
                                BaseClassifyActivity.pendingTagFilterCount.incrementAndGet();

                                if (TagLayout.this.mOnTagListener != null) {
                                    TagLayout.this.mOnTagListener.onTagSelected(tagItem);
                                }
                            }
                        }
                    }

                });

                mLinear.addView(tv);

            }

        }

        /**
         * Creates the item list again if it is null, before any add.
         */
        private void checkTagArr() {

            if (this.mData == null) {

                this.mData = new ArrayList<>();

            }

        }

    }

    /**
     * Applies a tapped tag to the filter state by the type of its value. Enum values set recharge
     * type, hobby, writing status or order. Any other value is treated as a String label. It then
     * shows the loading overlay and logs an analytics event.
     */
    class FilterTagListener implements OnTagListener {

        @Override
        public void onTagSelected(TagItem2 item) {

            Object value = item.getValue();

            String text = item.getText();

            String tag = null;

            boolean doDefLoading = false;

            if (value instanceof BookRechargeType) {

                BaseClassifyActivity.this.rechargeText = "全部".equals(text) ? "" : text + "，";

                BaseClassifyActivity.this.rechargeType = (BookRechargeType) value;

                tag = "Category_Filter_Type";

            } else if (value instanceof UserHobbyType) {

                // Changing the hobby clears the selected label and its part of the title.
                BaseClassifyActivity.this.selectedLabel = "";

                BaseClassifyActivity.this.labelText = "";

                BaseClassifyActivity.this.userHobby = (UserHobbyType) value;

                tag = "Category_Pre_Click";

                doDefLoading = true;

            } else if (value instanceof WritingStatus) {

                BaseClassifyActivity.this.statusText = "全部".equals(text) ? "" : text + "，";

                BaseClassifyActivity.this.writingStatus = (WritingStatus) value;

                tag = "Category_Filter_State";

            } else if (value instanceof Order) {

                BaseClassifyActivity.this.orderText = text;

                BaseClassifyActivity.this.order = (Order) value;

                tag = "Category_Filter_Order";

            } else {

                // "全部" leaves the label part of the title empty.
                BaseClassifyActivity.this.labelText = "全部".equals(text) ? "" : text + "，";

                BaseClassifyActivity.this.selectedLabel = (String) value;

                tag = "Category_Filter_Label";

            }

            // A hobby tap shows the overlay directly and leaves the load to onLoadStart(false).
            // Other taps go through toggleLoading(true), which calls loadData(false) but shows
            // nothing when a load or refresh is already running.
            if (doDefLoading) {
                BaseClassifyActivity.this.loadingLayout.setVisibility(View.VISIBLE);
                BaseClassifyActivity.this.materialHeader.onUIRefreshBegin(null);
                BaseClassifyActivity.this.onLoadStart(false);
            } else {
                BaseClassifyActivity.this.toggleLoading(true);
            }

            HashMap<String, String> paramMap = new HashMap<>();

            // The event name and its single parameter key are both the tag string, and the value
            // is the tapped text.
            paramMap.put(tag, text);

            AnalyticsUtil.onEvent(BaseClassifyActivity.this, tag, paramMap);

        }

    }

}
