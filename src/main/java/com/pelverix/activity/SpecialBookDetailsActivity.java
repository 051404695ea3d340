/*
 * Shows one book series: it reads a series id from the launch Intent and builds a list with a
 * summary header, the series' books and a footer listing grants. It then starts async tasks whose
 * callbacks fill those views: series details, the grant list, and whether the books are already on
 * the shelf. The bottom bar lets the user collect or uncollect the series, or add all of its books
 * to the shelf as a new group. A boolean flag per action keeps a second task of that kind from
 * starting while one runs. On finish, unless the page index is -1, the current collect count goes
 * back to the caller as the result.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.ui.imageview.CircleImageView;
import com.core.sdk.ui.listview.ScrollbarListView;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.GrantAdapter;
import com.pelverix.adapter.BookListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.BookGroup;
import com.pelverix.model.ExcetionalSeries;
import com.pelverix.model.Exs;
import com.pelverix.model.Special;
import com.pelverix.model.SpecialSeries;
import com.pelverix.model.User;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.model.bookdetail.BookRelatedSeries;
import com.pelverix.model.temp.SF;
import com.pelverix.service.SettingService;
import com.pelverix.task.CollectBookTask;
import com.pelverix.task.AddToShelfTask;
import com.pelverix.task.ShelfBookIdsTask;
import com.pelverix.task.GrantListTask;
import com.pelverix.task.SeriesDetailTask;
import com.pelverix.util.UserUtil;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.pelverix.util.UrlUtil;

import com.pelverix.util.CollectStateUtil;

/**
 * Serves as the click listener for the header, footer and bottom-bar views, and as the item
 * listener for the book list; onClick tells the sources apart by comparing view identity.
 */
public class SpecialBookDetailsActivity extends SupperActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Holds one header view (the summary), the book rows from bookAdapter and one footer (grants),
     * so item positions include the header count.
     */
    ListView detailList;
    /**
     * Its tag is "1" when the series is collected and "0" when it is not; onClick reads the tag to
     * choose between collect and uncollect.
     */
    View collectButton;
    ImageView collectFlag;
    /**
     * Stays disabled until ensureWebView finds at least one book that is not on the shelf.
     */
    View addToShelfButton;
    ImageView addToShelfIcon;
    TextView addToShelfText;

    /**
     * Read from the "seriesId" extra; when it is empty, onCreate skips all setup, so no task runs
     * and no listener is attached.
     */
    private String seriesId;
    /**
     * Null until SeriesDetailTask succeeds; getCreatorUserId and addSeriesToShelf read its
     * summary.
     */
    private SpecialSeries series;
    private BookListAdapter bookAdapter;

    /**
     * Ids of the loaded books, cleared and refilled on each successful series load;
     * addSeriesToShelf does nothing while this is null or empty.
     */
    private List<String> bookIds;

    private TextView collectCountText;
    private ImageView collectCheckIcon;
    private TextView headerTitle;
    private TextView headerDesc;
    private CircleImageView creatorIcon;
    private TextView creatorName;
    private TextView createTime;
    private ImageView headerIcon;
    /**
     * Set from the summary's count, then moved by one per successful collect toggle, never below 0
     * on removal; returned by finish.
     */
    private int collectCount;

    private ViewGroup grantInfoLayout;
    private ViewGroup grantNullLayout;

    private View grantLine0;
    private View grantLine1;
    private View grantMore;
    private CircleImageView grantMoreAvatar0;
    private CircleImageView grantMoreAvatar1;
    private CircleImageView grantMoreAvatar2;
    private TextView grantMoreText;
    private TextView grantText;
    private View grantNullGo;
    private ScrollbarListView grantListView;
    private GrantAdapter grantAdapter;

    /**
     * Read from the "page_index" extra, defaulting to 0; only -1 keeps finish from setting a
     * result.
     */
    private int pageIndex = 0;

    /**
     * Taken from the Intent; when true, the grant entry views and the empty-grant layout stay
     * hidden.
     */
    private boolean myPublish = false;

    /**
     * When true, the collect button starts as collected without asking CollectStateUtil.
     */
    private boolean myCollected = false;

    /**
     * Set when the logged-in user's id matches the creator id ignoring case; it blocks collecting
     * one's own series and is passed to the grant list screen.
     */
    private boolean isMine = false;

    /**
     * Each guard flag is set before its task starts and cleared in that task's onFinally, so
     * repeated taps or reloads are ignored while the task runs.
     */
    private boolean loadingSeries = false;
    private volatile boolean collecting = false;

    private boolean addingToShelf = false;

    @Override
    protected void initView() {
        super.initView();
        this.detailList = (ListView) findViewById(R.id.act_special_book_detail_list);
        this.collectButton = findViewById(R.id.act_special_book_detail_bottom_collect);
        this.collectFlag = (ImageView) findViewById(R.id.act_special_book_detail_bottom_collect_flag);
        this.addToShelfButton = findViewById(R.id.act_special_book_detail_bottom_adding);
        this.addToShelfIcon = (ImageView) findViewById(R.id.act_special_book_detail_add_img);
        this.addToShelfText = (TextView) findViewById(R.id.act_special_book_detail_add_text);
    }

    /**
     * Each createIntent variant puts "seriesId"; they differ only in the extras they add beside
     * it.
     */
    public static Intent createIntent(Context ctx, String seriesId) {
        Intent intent = new Intent(ctx, SpecialBookDetailsActivity.class);
        intent.putExtra("seriesId", seriesId);
        return intent;
    }

    public static Intent createIntent(Context ctx, Special special) {
        // Passes -1 as the page index, so finish sets no result for callers that did not ask for
        // one.
        return createIntent(ctx, special, -1);
    }

    public static Intent createIntent(Context ctx, Special special, int pageIndex) {
        Intent intent = new Intent(ctx, SpecialBookDetailsActivity.class);
        intent.putExtra("seriesId", special.getSeriesID());
        intent.putExtra("page_index", pageIndex);
        return intent;
    }

    /**
     * "isLast" makes the series load scroll to the end of the list once it finishes; with no
     * page_index, onCreate reads 0 and finish still returns a result.
     */
    public static Intent createIntent(Context ctx, Special special, boolean isLast) {
        Intent intent = new Intent(ctx, SpecialBookDetailsActivity.class);
        intent.putExtra("seriesId", special.getSeriesID());
        intent.putExtra("isLast", isLast);
        return intent;
    }

    /**
     * Also carries the related series' own-publish and collected flags, which onCreate reads into
     * myPublish and myCollected.
     */
    public static Intent createIntent(Context ctx, BookRelatedSeries relatedSeries, int pageIndex) {
        Intent intent = new Intent(ctx, SpecialBookDetailsActivity.class);
        intent.putExtra("seriesId", relatedSeries.getId());
        intent.putExtra("myPublish", relatedSeries.isMyPublish());
        intent.putExtra("myCollected", relatedSeries.isCollected());
        intent.putExtra("page_index", pageIndex);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_special_book_details_new;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no page_index extra this is 0, not -1, so finish still sets a result.
        pageIndex = getIntent().getIntExtra("page_index", 0);
        seriesId = getIntent().getStringExtra("seriesId");
        myPublish = this.getIntent().getBooleanExtra("myPublish", false);
        myCollected = this.getIntent().getBooleanExtra("myCollected", false);
        if (!StringUtil.isEmpty(seriesId)) {
            // Order matters here. The header and footer are added before setAdapter. The footer
            // views must exist before loadGrantList and loadSeries, because both callbacks write
            // to them.
            initLayoutInflater();
            addDetailsHeader();
            addGrantFooter();
            this.bookAdapter = new BookListAdapter(this);
            detailList.setOnItemClickListener(this);
            detailList.setAdapter(bookAdapter);
            collectButton.setOnClickListener(this);
            addToShelfButton.setOnClickListener(this);
            // Stays disabled until ensureWebView, started after the series load finishes, decides
            // whether every book is already on the shelf.
            addToShelfButton.setEnabled(false);
            loadGrantList();
            loadSeries(true);
            // The count change made here is replaced once showSeriesSummary sets collectCount from
            // summary.getNum(). The icon and the button tag set here remain.
            updateCollectState(myCollected ? true : CollectStateUtil.isCollected(seriesId));
        }
    }

    @Override
    protected void onDestroy() {
        // The null checks are needed because both adapters are created only when seriesId is
        // non-empty.
        super.onDestroy();
        if (bookAdapter != null) {
            bookAdapter.destroy();
        }
        if (grantAdapter != null) {
            grantAdapter.destroy();
        }
    }

    @Override
    public void executeEvent(BaseEvent event) {

        super.executeEvent(event);

        // Reloads the grant footer when this event type arrives; every event still goes to the
        // base class first.
        if (event.getWhat() == SettingService.EVENT_TYPE_46) {
            loadGrantList();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count the header rows, so they are shifted to adapter indices; with one
        // header, a tap at position 3 opens adapter item 2.
        int h = this.detailList.getHeaderViewsCount();
        if (position >= h) {
            position = position - h;
            // A position equal to the adapter count is the footer row and is ignored.
            if (position >= 0 && position != this.bookAdapter.getCount()) {
                Object item = this.bookAdapter.getWrappedItem(position).getData();
                if (item instanceof BookItem) {
                    BookItem bookItem = (BookItem) item;
                    SF sourceFlag = getSfExtra();
                    // Uses the source flag from the launching Intent when there is one, else a
                    // fixed default, and passes it on to the book details screen.
                    if (sourceFlag == null) sourceFlag = SF.create("020");
                    Intent intent = BookDetailsActivity.buildIntentWithTitle(this, bookItem.getId(),
                            bookItem.getTitle(), this.getClass().getSimpleName());
                    SupperActivity.putSfExtra(sourceFlag, intent);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        // Sets the action bar title to the fixed booklist-detail text.
        ActionBarMenu actionBarMenu = new ActionBarMenu("书单详情");
        return actionBarMenu;
    }

    @Override
    public void onActionBarClick(View view) {
        super.onActionBarClick(view);
        if (view == this.getActionBarMenu().getChildItemView(0)) {
            if (series != null) {
                series.getSummary().getDesc();
            }
        }
    }

    @Override
    public void finish() {
        // The caller gets its page index and the current collect count back only when pageIndex is
        // not -1.
        if (pageIndex != -1) {
            Intent intentBack = new Intent();
            intentBack.putExtra("page_index", pageIndex);
            intentBack.putExtra("collect_count", collectCount);
            setResult(RESULT_OK, intentBack);
        }
        super.finish();
    }

    private void addDetailsHeader() {
        // Inflating with the list as parent but without attaching gives the header list layout
        // params; addHeaderView must come before setAdapter.
        View header = this.layoutInflater.inflate(R.layout.layout_special_book_list_details_header,
                this.detailList, false);

        headerIcon = (ImageView) header.findViewById(R.id.special_bld_header_icon);
        headerTitle = (TextView) header.findViewById(R.id.special_bld_header_special_book_title);
        headerDesc = (TextView) header.findViewById(R.id.special_bld_header_desc);
        creatorIcon = (CircleImageView) header.findViewById(R.id.layout_special_book_list_details_header_create_user_icon);
        // A tap on the creator icon is handled in onClick and may open the creator's home page.
        creatorIcon.setOnClickListener(this);
        creatorName = (TextView) header.findViewById(R.id.layout_special_book_list_details_header_create_user_name);
        createTime = (TextView) header.findViewById(R.id.layout_special_book_list_details_header_create_time);
        collectCheckIcon = (ImageView) header.findViewById(R.id.layout_special_book_list_details_header_is_collect_cb);
        collectCountText = (TextView) header.findViewById(R.id.layout_special_book_list_details_header_collect_count_tv);
        detailList.addHeaderView(header);
    }

    private void showSeriesSummary() {
        SpecialSeries.BookSeriesSummary summary = series.getSummary();
        if (summary != null) {
            if (StringUtil.isNotEmpty(summary.getImg())) {
                int w = SupperApplication.getScreenWidth();
                // The dip value here is 0, so h is 0 and the image takes the full screen width
                // with half that as height; for example, 1080 px wide gives 1080 x 540.
                int h = ScreenUtil.dip2px(this, 0);
                int w_result = w - (h * 0 + h * 2);

                int w_h = w_result / 1;
                int h_h = w_h / 2;

                ImageUtil.setLayoutParamsByPX(headerIcon, w_h, h_h);
                // If building the URL or loading the image throws, the header image is hidden
                // rather than left empty.
                try {
                    String iconUrl = UrlUtil.getImageUrl(summary.getImg());
                    ImageLoader.displayImage(iconUrl, iconUrl, headerIcon, R.drawable.ic_book_default_hor);
                    headerIcon.setVisibility(View.VISIBLE);
                } catch (Exception ee) {
                    headerIcon.setVisibility(View.GONE);
                }
            } else {
                headerIcon.setVisibility(View.GONE);
            }
            String createTimeStr = summary.getCreateDate();
            if (StringUtil.isNotEmpty(createTimeStr)) {
                // Keeps only the text before the first space and turns slashes into dots, so
                // "yyyy/MM/dd HH:mm" is shown as "yyyy.MM.dd".
                String[] arr = createTimeStr.split(" ");
                createTimeStr = arr[0];
                createTimeStr = createTimeStr.replaceAll("/", ".");
                createTime.setText(createTimeStr);
            } else {
                createTime.setText("");
            }
            headerTitle.setText(summary.getName());
            // The description is decoded and then wrapped in curly quotes.
            headerDesc.setText("“ " + StringUtil.decode(summary.getDesc()) + " ”");

            this.creatorName.setText(summary.getNickName());
            // 加载用户头像
            if (StringUtil.isNotEmpty(summary.getIcon())) {
                // If loading fails, the creator icon keeps whatever it showed before.
                try {
                    String iconUrl = UrlUtil.getImageUrl(summary.getIcon());
                    ImageLoader.displayImage(iconUrl, iconUrl, creatorIcon, R.drawable.ic_user_default);
                } catch (Exception ee) {
                }
            }
            // Replaces any change updateCollectState made before the summary arrived.
            collectCount = summary.getNum();
            // 获取收藏数。如果收藏数大于0，则显示有颜色
            if (collectCount > 0) {
                collectCheckIcon.setColorFilter(0xFF529BFF);
                collectCountText.setTextColor(0xFF529BFF);
            } else {
                collectCheckIcon.setColorFilter(0xFF919191);
                collectCountText.setTextColor(0xFF919191);
            }
            collectCountText.setText(String.valueOf(collectCount));
            // Both ids are lowercased, so the ownership check ignores case.
            User u = UserUtil.getUser();
            if (u != null && StringUtil.toLowerCase(u.getUserID())
                    .equals(StringUtil.toLowerCase(series.getSummary().getUserID()))) {
                isMine = true;
                // grantText and grantLine1 come from the footer, so addGrantFooter must have run
                // first.
                grantText.setVisibility(View.GONE);
                grantLine1.setVisibility(View.GONE);
            }
        }
    }

    private void addGrantFooter() {
        // Inflated with no parent; it is added as a footer before onCreate calls setAdapter.
        View footer = layoutInflater.inflate(R.layout.footer_special_book_details_list, null);
        grantInfoLayout = (ViewGroup) footer.findViewById(R.id.act_special_book_detail_grant_info_layout);
        grantNullLayout = (ViewGroup) footer.findViewById(R.id.act_special_book_detail_grant_null_layout);
        grantLine0 = footer.findViewById(R.id.act_special_book_detail_grant_line0);
        grantLine1 = footer.findViewById(R.id.act_special_book_detail_grant_line1);
        grantMore = footer.findViewById(R.id.act_special_book_detail_grant_more);
        grantMoreAvatar0 = (CircleImageView) footer.findViewById(R.id.act_special_book_detail_grant_more_0);
        grantMoreAvatar1 = (CircleImageView) footer.findViewById(R.id.act_special_book_detail_grant_more_1);
        grantMoreAvatar2 = (CircleImageView) footer.findViewById(R.id.act_special_book_detail_grant_more_2);
        grantMoreText = (TextView) footer.findViewById(R.id.act_special_book_detail_grant_more_text);
        grantText = (TextView) footer.findViewById(R.id.act_special_book_detail_grant_tv);
        grantNullGo = footer.findViewById(R.id.act_special_book_detail_grant_null_go);
        grantListView = (ScrollbarListView) footer.findViewById(R.id.act_special_book_detail_grant_list_view);
        // All three grant views lead to the same grant list screen in onClick.
        grantText.setOnClickListener(this);
        grantMore.setOnClickListener(this);
        grantNullGo.setOnClickListener(this);
        grantAdapter = new GrantAdapter(this);
        grantListView.setAdapter(grantAdapter);
        // The series owner is offered no grant entry or "go" button.
        if (myPublish) {
            grantText.setVisibility(View.GONE);
            grantNullGo.setVisibility(View.GONE);
        }
        detailList.addFooterView(footer);
    }

    @Override
    public void onClick(View view) {
        // Opens the grant list with the series id and isMine; only the grant text and the "more"
        // row send an analytics click.
        if (view == grantText || view == grantMore || view == grantNullGo) {
            BookRelatedSeries brs = new BookRelatedSeries();
            brs.setId(seriesId);
            brs.setMyPublish(isMine);
            startActivity(SpecialBookGrantedListActivity.createIntentForRelatedSeries(this, brs));
            if (view == grantText) reportClick("我要打赏");
            else if (view == grantMore) reportClick("更多打赏");
        } else if (view == collectButton) {
            // Temporary users go to login, and the series owner gets a toast, before any collect
            // request is made.
            if (isTempUser()) {
                startActivity(LoginActivityNew.getLaunchIntent(this));
            } else if (isMine) {
                ToastUtil.show(this, "自己不能收藏自己发表的书单哟！");
            } else {
                boolean doCollect = true;
                // A null tag counts as not collected; tag "1" requests uncollect (2), anything
                // else requests collect (1).
                if (view.getTag() != null) doCollect = !"1".equals(view.getTag().toString());
                if (doCollect) {
                    toggleCollect(1);
                    reportClick("收藏书单");
                } else {
                    toggleCollect(2);
                    reportClick("取消书单");
                }
            }
        } else if (view == addToShelfButton) {
            // While a shelf add is running, only a toast is shown; otherwise the click is reported
            // whether or not the network is available.
            if (addingToShelf) {
                ToastUtil.show(this, "操作中...", 1);
            } else {
                if (NetworkUtil.isAvailable(this)) {
                    ToastUtil.show(this, "正在为你添加到书架", 1);
                    addSeriesToShelf();
                } else {
                    ToastUtil.show(this, "网络不可用,请检测");
                }
                reportClick("加入书架");
            }

        } else if (view == creatorIcon) {
            // The creator page opens only when the app config value A2 is 1; the id is "" until
            // the series has loaded.
            if (UserUtil.getAppConfig().getA2() == 1) {
                startActivity(PersonHomePageActivityNew.createIntent(this, getCreatorUserId()));
            }
        }
    }

    private void reportClick(String key) {
        // Sends one analytics event whose map holds the given key under the event's own name.
        HashMap<String, String> map = new HashMap<>();
        map.put("BookList_Detail_Click", key);
        AnalyticsUtil.onEvent(this, "BookList_Detail_Click", map);
    }

    private void loadSeries(boolean isFirst) {
        // A second call while a load is running is dropped; only the first load shows the progress
        // dialog.
        if (!loadingSeries) {
            loadingSeries = true;
            if (isFirst) {
                this.showProgressDialog("");
            }
            new SeriesDetailTask(this, seriesId) {
                @Override
                protected void onSuccess(Object o) throws Exception {
                    super.onSuccess(o);
                    if (o != null) {
                        // showSeriesSummary runs before the books are added, so the header updates
                        // even when the series has no items.
                        series = (SpecialSeries) o;
                        showSeriesSummary();
                        List<BookItem> bookItems = series.getItems();
                        int cnt = bookItems == null ? 0 : bookItems.size();
                        if (cnt != 0 && bookAdapter != null) {
                            // bookAdapter.addItem appends, while bookIds is cleared first and
                            // refilled in the same order as the appended rows.
                            bookIds = null == bookIds ? new ArrayList<String>() : bookIds;
                            bookIds.clear();
                            for (int i = 0; i < cnt; i++) {
                                BookItem tempBookItem = bookItems.get(i);
                                bookAdapter.addItem(tempBookItem, null);
                                bookIds.add(tempBookItem.getId());
                            }
                            bookAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    // Runs after both success and failure: it clears the guard, closes the dialog
                    // and starts the shelf check.
                    super.onFinally();
                    loadingSeries = false;
                    closeProgressDialog();
                    ensureWebView();
                    boolean needScroll = getIntent().getBooleanExtra("isLast", false);
                    if (needScroll) {
                        // Adapter count used as a list position lands on the last book, because
                        // the one header shifts positions by one.
                        detailList.setSelection(bookAdapter.getCount());
                    }
                }
            }.execute();
        }
    }

    private void updateCollectState(boolean add) {
        // Adding raises the count and sets the collected icon and tag "1"; removing lowers it,
        // clamps at 0 and sets tag "0"; the text and colours are then set from the new count.
        if (add) {
            int iconResId = R.drawable.ic_book_collect;
            collectCount++;
            collectCheckIcon.setImageResource(iconResId);
            collectFlag.setImageResource(iconResId);
            collectButton.setTag("1");
        } else {
            int iconResId = R.drawable.ic_book_collectting;
            collectCount--;
            collectCheckIcon.setImageResource(iconResId);
            collectFlag.setImageResource(iconResId);
            collectButton.setTag("0");
            if (collectCount < 0) collectCount = 0;
        }
        collectCountText.setText("" + collectCount);
        // The colour rule matches showSeriesSummary: blue when the count is above 0, grey otherwise.
        if (collectCount <= 0) {
            collectCheckIcon.setColorFilter(0xFF919191);
            collectCountText.setTextColor(0xFF919191);
        } else {
            collectCheckIcon.setColorFilter(0xFF529BFF);
            collectCountText.setTextColor(0xFF529BFF);
        }
    }

    private void toggleCollect(int operType) {
        // Drops calls while a request is running; the flag is cleared in onFinally after success
        // or failure.
        if (!collecting) {
            collecting = true;
            new CollectBookTask(this, this.seriesId, 2, operType) {
                @Override
                protected void onSuccess(Object o) throws Exception {
                    super.onSuccess(o);
                    // Only a Boolean true counts as success; null or false shows the failure toast
                    // and leaves the collect state unchanged.
                    if (o != null && (Boolean) o) {
                        // Reads the operation type back from the task, so the state change always
                        // matches the request that was sent.
                        int operType = this.getOperType();
                        switch (operType) {
                            case 1:
                                ToastUtil.show(getApplicationContext(), "收藏成功");
                                updateCollectState(true);
                                break;
                            case 2:
                                ToastUtil.show(getApplicationContext(), "取消收藏");
                                updateCollectState(false);
                                break;
                            default:
                                ToastUtil.show(getApplicationContext(), "无效操作");
                                break;
                        }
                    } else {
                        ToastUtil.show(getApplicationContext(), "操作失败，稍后再试");
                    }

                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    super.onException(e);
                    ToastUtil.show(getApplicationContext(), "操作失败，稍后再试");
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    collecting = false;
                }
            }.execute();
        }
    }

    private String getCreatorUserId() {
        // Returns "" while the series or its summary is missing.
        String createId = "";
        if (series != null && series.getSummary() != null) createId = series.getSummary().getUserID();
        return createId;
    }

    private void bindGrantItem(int index, ExcetionalSeries es) {
        ExcetionalSeries g = es;
        int i = index;
        // Grants at indices 0 to 2 become rows in grantAdapter.
        if (i <= 2) {
            grantAdapter.addItem(g, null);
        }
    }

    private void bindGrantMoreAvatar(int index, ExcetionalSeries es) {
        int i = index;
        ExcetionalSeries g = es;
        // Grants at indices 3, 4 and 5 fill the three small avatars in the "more" row, in that
        // order.
        if (i > 2 && i < 6) {
            switch (i) {
                case 3:
                    loadAvatar(g.getIcon(), grantMoreAvatar0);
                    break;
                case 4:
                    loadAvatar(g.getIcon(), grantMoreAvatar1);
                    break;
                case 5:
                    loadAvatar(g.getIcon(), grantMoreAvatar2);
                    break;
                default:
                    break;
            }
        }
    }

    private void loadAvatar(String avatar, ImageView target) {
        String img = avatar;
        ImageView imageView = target;
        // An empty URL, or a load that throws, shows the default user drawable; the URL is used as
        // given, without UrlUtil.
        if (StringUtil.isEmpty(img)) {
            imageView.setImageResource(R.drawable.ic_user_default);
        } else {
            try {
                ImageLoader.displayImage(img, img, imageView, R.drawable.ic_user_default);
            } catch (Exception e) {
                imageView.setImageResource(R.drawable.ic_user_default);
            }
        }
    }

    private void updateGrantCount(int count) {
        int size = count;
        // The divider is shown only when there is at least one grant.
        if (size == 0) {
            grantLine1.setVisibility(View.GONE);
        } else {
            grantLine1.setVisibility(View.VISIBLE);
        }
        // The "more" row appears only past three grants, and the text's left margin grows with the
        // avatars beside it: 45 dp for 4 grants, 70 for 5, 95 for 6 or more.
        if (size > 3) {
            grantLine0.setVisibility(View.VISIBLE);
            grantMore.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) grantMoreText.getLayoutParams();
            int right = 0;
            switch (size) {
                case 4:
                    right = ScreenUtil.dip2px(this, 45);
                    break;
                case 5:
                    right = ScreenUtil.dip2px(this, 70);
                    break;
                case 6:
                    right = ScreenUtil.dip2px(this, 95);
                    break;
                default:
                    right = ScreenUtil.dip2px(this, 95);
                    break;
            }
            llp.setMargins(right, 0, 0, 0);
            // The text shows the full count, even though at most six grants are drawn.
            grantMoreText.setText("等" + size + "人打赏");
        } else {
            grantLine0.setVisibility(View.GONE);
            grantMore.setVisibility(View.GONE);
        }
    }

    private void loadGrantList() {
        // Requests page 1 of grants; runs from onCreate and again on the reload event.
        new GrantListTask(this, seriesId, 1) {
            @Override
            protected void onSuccess(Object o) throws Exception {
                super.onSuccess(o);
                // Skips all view updates once the activity has been destroyed.
                if (SpecialBookDetailsActivity.this.isSelfDestoryed()) {
                    return;
                }
                Exs exs = (Exs) o;
                if (exs != null) {
                    List<ExcetionalSeries> excs = exs.getExs();
                    if (null == excs || excs.size() == 0) {
                        // An empty result switches to the empty layout only for page 1.
                        int ems = getPageIndex();
                        if (ems == 1) {
                            grantInfoLayout.setVisibility(View.GONE);
                            grantNullLayout.setVisibility(myPublish ? View.GONE : View.VISIBLE);
                        }
                    } else {
                        // Clearing first keeps rows from piling up when the list is reloaded.
                        grantAdapter.clearItems();
                        int cnt = excs.size();
                        updateGrantCount(cnt);
                        int ix = 0;
                        for (ExcetionalSeries es : excs) {
                            if (ix >= 6) {
                                break;// 只显示前面6条
                            }
                            bindGrantItem(ix, es);// 绑定头像
                            bindGrantMoreAvatar(ix, es);// 绑定更多打赏
                            ix++;
                        }
                        // Chooses between the grant rows and the empty layout from the adapter
                        // count after binding.
                        if (grantAdapter.getCount() == 0) {
                            grantInfoLayout.setVisibility(View.GONE);
                            grantNullLayout.setVisibility(myPublish ? View.GONE : View.VISIBLE);// 如果是自己，则不显示
                        } else {
                            grantInfoLayout.setVisibility(View.VISIBLE);
                            grantNullLayout.setVisibility(View.GONE);
                        }
                        grantAdapter.notifyDataSetChanged();
                    }
                }
            }
        }.execute();
    }

    private void addSeriesToShelf() {
        if (!addingToShelf) {
            // bookIds is filled only after a successful series load, so series and its summary
            // exist when this runs.
            if (bookIds != null && bookIds.size() != 0) {
                this.addingToShelf = true;
                // The new shelf group is named after the series.
                BookGroup newAddedGroup = new BookGroup(series.getSummary().getName());
                new AddToShelfTask(this, newAddedGroup, 3, bookIds) {
                    @Override
                    protected void onSuccess(Object o) throws Exception {
                        super.onSuccess(o);
                        // Any non-null result counts as success: the button greys out and the
                        // shelf is told to refresh; onFinally clears the guard either way.
                        if (o != null) {
                            setAddedToShelf();
                            notifyBookShelfRefresh();
                        }
                    }

                    @Override
                    protected void onFinally() throws RuntimeException {
                        super.onFinally();
                        addingToShelf = false;
                    }
                }.execute();
            }
        }
    }

    private void ensureWebView() {
        // Fetches a map keyed by lowercased ids of books on the shelf, then decides whether the
        // add button stays disabled.
        new ShelfBookIdsTask(this) {

            @Override
            protected void onSuccess(Object o) throws Exception {
                super.onSuccess(o);
                Map<String, String> local_ids = (Map<String, String>) o;
                if (bookAdapter == null || bookAdapter.getCount() < 0) {
                    setAddedToShelf();
                    return;
                }
                boolean find = false;
                // Fewer shelf ids than books means some book cannot be shelved, so the loop is
                // skipped and find stays false.
                if (local_ids != null && local_ids.size() != 0 && local_ids.size() >= bookAdapter.getCount()) {
                    int find_cnt = 0;
                    for (int i = 0; i < bookAdapter.getCount(); i++) {
                        Object item = bookAdapter.getWrappedItem(i).getData();
                        if (item instanceof BookItem) {
                            BookItem bookItem = (BookItem) item;
                            if (bookItem != null) {
                                if (local_ids.containsKey(StringUtil
                                        .toLowerCase(bookItem.getId()))) {
                                    find_cnt++;
                                }
                            }
                        }
                    }
                    // All books must be found: with 3 books and only 2 ids in the map, find is
                    // false and the button is enabled.
                    find = find_cnt == bookAdapter.getCount();
                }
                if (find) {
                    setAddedToShelf();
                } else {
                    addToShelfButton.setEnabled(true);
                }
            }
        }.execute();
    }

    private void setAddedToShelf() {
        // Disables the add button, greys its icon and text, and changes the label to the
        // added-to-shelf text.
        addToShelfButton.setEnabled(false);
        addToShelfIcon.setColorFilter(0xFF919191);
        addToShelfText.setText("已加入书架");
        addToShelfText.setTextColor(0xFF919191);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only passes the result on to the base class.
        super.onActivityResult(requestCode, resultCode, data);

    }
}
