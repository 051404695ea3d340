/*
 * Lets the user pick chapters of one book, grouped in blocks of twenty, and then buys the paid
 * ones and queues all of them for download. On create, the book is read from the launching intent,
 * and the server's purchased list may be fetched first. The chapter list is then loaded and turned
 * into expandable groups. Clicks on children, groups, the pinned header checkbox and the action
 * bar "select all" item all change the per-chapter ChapterItemState flags, then call
 * refreshSelectionSummary, which recomputes totals and redraws the buy panel. purchaseSelected
 * reads the same flags to split the selection into chapters to buy and chapters to download, then
 * finishes with a result index. A recharge event re-enters purchaseSelected without the local
 * balance check.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.UITask;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.exception.NetworkRequestException;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.adapter.OnAdapterItemStateChangeListener;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.NumberUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.ChapterGroupAdapter;
import com.pelverix.adapter.ChapterListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.signlebuy.BuyView;
import com.pelverix.enums.LastBuyType;
import com.pelverix.enums.Request_Type_For_Buyed_List;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.holder.ChapterItemState;
import com.pelverix.holder.ChapterGroupState;
import com.pelverix.model.BatchDownloadGroup;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.temp.TempUserSourceParam;
import com.pelverix.service.SettingService;
import com.pelverix.task.BuyChaptersTask;
import com.pelverix.task.ChapterDownloadTask;
import com.pelverix.task.ChapterListLoadTask;
import com.pelverix.task.LoadUserBuyTask;
import com.pelverix.task.online.BuyedListLoadTask;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.util.PathUtil;
import com.pelverix.util.ThemeUtil;
import com.pelverix.util.UserUtil;
import com.pelverix.widget.PinnedHeaderExpandableListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BatchDownloadActivity extends R2aActivity implements View.OnClickListener,
        ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener,
        PinnedHeaderExpandableListView.OnHeaderUpdateListener {

    /**
     * Intent actions that record how the screen was opened; finishWithResult compares the launch
     * action with actionByChapterIndex to decide which index to return.
     */
    private static final String actionByChapterIndex = "ACTION_BY_CHAPTER_INDEX";
    private static final String actionByChapterId = "ACTION_BY_CHAPTER_ID";

    /**
     * Values stored as String tags on the action bar text view; onActionBarClick parses the tag
     * with valueOf to know which way to toggle.
     */
    public enum MenuStatus {
        select_all,  // 全选
        cancel // 取消
    }

    /**
     * The flat list and its adapter are hidden once the grouped list is shown; only
     * loadRechargeConfig and updateNormalListPrice read normalAdapter's items.
     */
    ListView normalListView;
    ChapterListAdapter normalAdapter;

    PinnedHeaderExpandableListView expandListView;

    /**
     * Views of the bottom buy panel, looked up in initView and filled by updateBuyPanel and
     * refreshUserBalance.
     */
    TextView buyCountView;
    TextView buyPriceView;
    TextView buyPriceUnitView;
    TextView newPriceView;
    TextView freeGoldNumView;
    TextView buyButton;
    View buyLayout;

    ChapterGroupAdapter groupAdapter = null;

    /**
     * Position of the chapter the screen opened at. It is -1 when the intent has no
     * "chapter_index" extra, as with the chapter-id intent, until loadChapters finds the chapter
     * by id.
     */
    private int startChapterIndex=0;

    private Book book=null;

    /**
     * Set in onCreate and onRestart from the current user; the balance is refreshed only when it
     * is non-empty.
     */
    private volatile String userId=null;

    /**
     * Unit appended to counts in the panel and passed to ChapterGroupAdapter; switched to "话" for
     * cartoon books in onCreate.
     */
    String chapterUnit = "章";

    /**
     * Full chapter list from the last successful load, null before it; loadRechargeData and
     * setBuyMode index into it.
     */
    List<OnLineChapterInfo> chapters = null;

    /**
     * Attached to every group item; params[0] carries the group position, so the group's current
     * checked flag is pushed down to its children.
     */
    OnAdapterItemStateChangeListener<BatchDownloadGroup, ChapterGroupState> groupStateListener = new OnAdapterItemStateChangeListener<BatchDownloadGroup, ChapterGroupState>() {
        @Override
        public void onStateChanged(AdapterItem<BatchDownloadGroup, ChapterGroupState> item, View view, int... params) {
            int gp = params[0];
            toggleGroup(gp);
        }
    };

    /**
     * Any child state change resets the action bar item to "select all", because the selection may
     * no longer be complete, then recomputes the totals.
     */
    OnAdapterItemStateChangeListener<OnLineChapterInfo, ChapterItemState> childStateListener = new OnAdapterItemStateChangeListener<OnLineChapterInfo, ChapterItemState>() {
        @Override
        public void onStateChanged(AdapterItem<OnLineChapterInfo, ChapterItemState> item, View view, int... params) {
            ActionBarMenu ac = getActionBarMenu();
            TextView tv = (TextView) ac.getChildItemView(0);
            tv.setTag(MenuStatus.select_all.name());
            tv.setText("全选");
            refreshSelectionSummary();
        }
    };

    /**
     * First selected chapter index at or after startChapterIndex, recomputed on each
     * purchaseSelected; -1 means none found yet.
     */
    int pendingChapterIndex = -1;

    /**
     * Guard so only one balance request runs at a time; set before the task starts and cleared in
     * its onFinally.
     */
    private boolean loadingUser = false;

    @Override
    protected void initView() {
        super.initView();
        normalListView = (ListView) findViewById(R.id.act_batch_download_normal_lv);
        expandListView = (PinnedHeaderExpandableListView) findViewById(R.id.act_batch_download_expand_lv);

        buyCountView = (TextView) findViewById(R.id.act_signle_buy_buy_count);
        buyPriceView = (TextView) findViewById(R.id.act_signle_buy_buy_price);
        buyPriceUnitView = (TextView) findViewById(R.id.act_signle_buy_buy_price_unit);
        newPriceView = (TextView) findViewById(R.id.act_signle_buy_buy_price_new);
        freeGoldNumView = (TextView) findViewById(R.id.act_signle_buy_buy_free_gold_num);
        buyButton = (TextView) findViewById(R.id.act_signle_buy_buy_btn);
        buyLayout = findViewById(R.id.act_signle_buy_include_child_layout);
    }

    /**
     * Builds an intent that opens the screen at a chapter position; finishWithResult later echoes
     * this same "chapter_index" back as the result.
     */
    public static Intent getChapterIndexIntent(Context context, Book book, int chapterIndex) {
        Intent intent = new Intent(context, BatchDownloadActivity.class);
        intent.setAction(actionByChapterIndex);
        Bundle bundle = new Bundle();
        bundle.putSerializable("book",book);
        bundle.putInt("chapter_index",chapterIndex);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Builds an intent that names the starting chapter by id; with no "chapter_index" extra,
     * startChapterIndex becomes -1 and loadChapters resolves the id to a position.
     */
    public static Intent getChapterIdIntent(Context context, Book book,String chapterId) {
        Intent intent = new Intent(context, BatchDownloadActivity.class);
        intent.setAction(actionByChapterId);
        Bundle bundle = new Bundle();
        bundle.putSerializable("book",book);
        bundle.putString("chapter_id",chapterId);
        intent.putExtras(bundle);
        return intent;
    }
    @Override
    protected int getContentView() {
        return R.layout.act_batch_download;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {

        // The book may not be set yet when the action bar is built; onCreate repeats the same
        // guarded read, so whichever runs first fills book and startChapterIndex and the other
        // skips.
        if(book==null){
            Bundle b=getIntent().getExtras();
            book=(Book)b.getSerializable("book");
            startChapterIndex = b.getInt("chapter_index", -1);
        }


        // Cartoon books label their units "话数" instead of "章节" in the title, and later in the
        // disabled buy button text.
        String name = "章节";
        if (book != null && book.isCartoonBook()) {
            name = "话数";
        }
        ActionBarMenu actionBarMenu = new ActionBarMenu("选择" + name);
        // The single menu item is a text view whose tag drives onActionBarClick; it stays hidden
        // until showChapterGroupList makes it visible.
        TextView tv = createTitleView("全选", 16);
        tv.setTextColor(ThemeUtil.getThemeColor());
        tv.setTag(MenuStatus.select_all.name());
        ActionBarMenu.ItemView iv = new ActionBarMenu.ItemView(tv);
        iv.setClickable(true);
        List<ActionBarMenu.ItemView> itemViews = new ArrayList<>();
        itemViews.add(iv);
        actionBarMenu.setItems(itemViews);
        return actionBarMenu;
    }

    @Override
    public void onActionBarClick(View v) {
        super.onActionBarClick(v);
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            String tag = (String) tv.getTag();
            if (!StringUtil.isEmpty(tag)) {
                MenuStatus ms = MenuStatus.valueOf(tag);
                if (ms == MenuStatus.select_all) {
                    selectAll(true);
                    tv.setTag(MenuStatus.cancel.name());
                    tv.setText("取消");
                } else if (ms == MenuStatus.cancel) {
                    selectAll(false);
                    tv.setTag(MenuStatus.select_all.name());
                    tv.setText("全选");
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The immersive status bar call comes before super.onCreate, which is where the layout and
        // initView are expected to be set up.
        setImmersiveStatusBar();
        super.onCreate(savedInstanceState);
        if(book==null){
            Bundle b=getIntent().getExtras();
            book=(Book)b.getSerializable("book");
            startChapterIndex = b.getInt("chapter_index", -1);
        }


        if (book != null && book.isCartoonBook()) {
            chapterUnit = "话";
        }

        // The inherited buy include view stays hidden on this screen; purchases go through the
        // bottom panel bound in initView.
        this.buyIncludeView.setVisibility(View.GONE);

        buyButton.setOnClickListener(this);

        // The adapter needs chapterUnit, so it is built only after the cartoon check above has set
        // the unit.
        groupAdapter = new ChapterGroupAdapter(this, chapterUnit);
        expandListView.setAdapter(groupAdapter);
        expandListView.setOnGroupClickListener(this);
        expandListView.setOnChildClickListener(this);
        expandListView.setOnGroupExpandListener(this);
        expandListView.setOnGroupCollapseListener(this);
        expandListView.setOnHeaderUpdateListener(this);

        // Starts the chapter load (see scheduleScrollReset); book must already be non-null here
        // because that method reads it directly.
        scheduleScrollReset();

        normalAdapter = new ChapterListAdapter(this);
        normalListView.setAdapter(normalAdapter);

        // The pinned header checkbox reports a group position that may be out of range while the
        // list is empty or scrolling, so it is bounds-checked before the group state is updated
        // and pushed to its children.
        expandListView.setCallBackListener(new PinnedHeaderExpandableListView.OnGroupCheckListener() {
            @Override
            public void onGroupCheckChanged(int groupPosition, boolean isChecked) {
                if (groupPosition >= 0 && groupPosition < groupAdapter.getGroupCount()) {
                    groupAdapter.getGroup(groupPosition).getState().setChecked(isChecked);
                    toggleGroup(groupPosition);
                }
            }
        });

        // Records the user id and starts a balance refresh only for a logged-in user;
        // refreshUserBalance drops the call if one is already running.
        User u = UserUtil.getUser();
        if (u != null) {
            userId = u.getUserID();
        }
        if (StringUtil.isNotEmpty(userId)) {
            refreshUserBalance(userId);
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v==buyLayout){
            this.buyLayout.setVisibility(View.GONE);
        }else if (v == buyButton) {
            this.setLastBuyType(LastBuyType.custom_buy);
            purchaseSelected(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases both adapters and logs a page event for the book; the null checks cover a
        // destroy before onCreate built them.
        super.onDestroy();
        if (groupAdapter != null) {
            groupAdapter.destory();
        }
        if (normalAdapter != null) {
            normalAdapter.destory();
        }
        AnalyticsUtil.onEvent("Read_Batch_PV","列表" + AnalyticsUtil.getBookInfo(book));
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        AdapterItem<OnLineChapterInfo, ChapterItemState> child = groupAdapter.getChild(groupPosition, childPosition);
        ChapterItemState cis = child.getState();
        if (Boolean.valueOf(isChapterDownloaded(child.getData()))) {
            cis.setSelected(false);
        } else {
            cis.setSelected(!cis.isSelected());
        }
        groupAdapter.notifyDataSetChanged();
        refreshSelectionSummary();
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return false;
    }

    /**
     * Mirrors the collapsed state into ChapterGroupState so updateHeaderView draws the right
     * arrow, then scrolls the list to that group.
     */
    @Override
    public void onGroupCollapse(int groupPosition) {
        ((ChapterGroupState) groupAdapter.getGroup(groupPosition).getState()).setExpanded(false);
        expandListView.setSelectedGroup(groupPosition);
    }

    /**
     * Same as onGroupCollapse but records the expanded state.
     */
    @Override
    public void onGroupExpand(int groupPosition) {
        ((ChapterGroupState) groupAdapter.getGroup(groupPosition).getState()).setExpanded(true);
        expandListView.setSelectedGroup(groupPosition);
    }

    /**
     * Loads the chapter list in the background. isShowDialog is false when a progress dialog from
     * the purchased-list load is already being handled, as in scheduleScrollReset.
     */
    private void loadChapters(final String bookId, final boolean isShowDialog) {
        ChapterListLoadTask task = new ChapterListLoadTask(this, bookId) {

            @Override
            protected void onSuccess(List<OnLineChapterInfo> chapterInfoList) throws Exception {
                super.onSuccess(chapterInfoList);

                // An empty or null list returns before showChapterGroupList, so no groups are built and
                // the expandable list is not shown.
                if (chapterInfoList == null || chapterInfoList.size() == 0) {
                    return;
                }
                // Kept in the field so loadRechargeData and setBuyMode can use the list after this
                // callback.
                chapters = chapterInfoList;
                // Without a start position, each chapter is compared with the "chapter_id" extra,
                // ignoring case. The first match sets startChapterIndex, and chapters from there
                // on are counted when they cost coins, are not purchased and are not on disk.
                // Example: id matches chapter 12, so startChapterIndex becomes 12, and the loop
                // stops after the 101st such chapter counted from 12.
                if (startChapterIndex < 0) {
                    String cid = getIntent().getExtras().getString("chapter_id");
                    boolean isVIP = false;
                    int totalDownloadCount = 0;
                    for (int i = 0; i < chapters.size(); i++) {
                        OnLineChapterInfo ch = chapters.get(i);
                        if (cid != null && cid.equalsIgnoreCase(ch.getId())) {
                            isVIP = true;
                            startChapterIndex = i;
                        }
                        if (isVIP) {
                            if (ch.getCoin() > 0
                                    && !BookReadingActivityNew.isPurchased(ch.getId())
                                    && !isChapterDownloaded(ch)) {
                                totalDownloadCount++;
                                if (totalDownloadCount > 100) {
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // With a known start position, the same count runs from startChapterIndex and
                    // stops after more than 100 paid, unpurchased, not-downloaded chapters.
                    int totalDownloadCount = 0;
                    for (int i = startChapterIndex; i < chapters.size(); i++) {
                        OnLineChapterInfo ch = chapters.get(i);
                        if (ch.getCoin() > 0
                                && !BookReadingActivityNew.isPurchased(ch.getId())
                                && !isChapterDownloaded(ch)) {
                            totalDownloadCount++;
                            if (totalDownloadCount > 100) {
                                break;
                            }
                        }
                    }
                }
                // Reached only with a non-empty list, so the groups are built and the grouped list
                // is shown.
                showChapterGroupList();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                if (isShowDialog) {
                    showProgressDialog("加载中...");
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Runs on success and failure alike, so the dialog opened in onPreExecute is
                // always closed.
                closeProgressDialog();
            }
        };
        task.execute();

    }



    /**
     * Builds the groups the first time (loadRechargeData does nothing once groups exist), swaps
     * the flat list for the grouped list, fills the buy panel and reveals the select-all item.
     */
    private void showChapterGroupList() {
        if (chapters == null || chapters.size() == 0) {
            return;
        }

        loadRechargeData();

        ActionBarMenu actionBarMenu = getActionBarMenu();

        View v = expandListView;

        v.setVisibility(View.VISIBLE);
        normalListView.setVisibility(View.GONE);

        refreshSelectionSummary();

        actionBarMenu.getChildItemView(0).setVisibility(View.VISIBLE);
    }

    /**
     * Closes a group at chapter position index. The end title is 1-based (index 5 gives "6") while
     * the end index stays 0-based. The new group starts unchecked and collapsed. The return value
     * is true when startChapterIndex lies in [startIndex, endIndex]; e.g. a group spanning 20..39
     * with startChapterIndex 25 returns true.
     */
    private boolean addGroup(BatchDownloadGroup group, int index, boolean isAll) {
        group.setEndTitle(index + 1 + "");
        group.setEndIndex(index);
        group.setAllDownloaded(isAll);
        ChapterGroupState chapterGroupState = new ChapterGroupState();
        chapterGroupState.setChecked(false);
        boolean r = startChapterIndex >= group.getStartIndex() && startChapterIndex <= group.getEndIndex();
        chapterGroupState.setExpanded(false);
        groupAdapter.addItemGroup(group, chapterGroupState, groupStateListener);
        return r;
    }


    /**
     * Copies the group's checked flag to every child that is not downloaded, and clears any
     * downloaded child. Callers set the group flag first (the header callback) or rely on the
     * adapter having set it (groupStateListener).
     */
    private void toggleGroup(int groupPosition) {
        AdapterItem<BatchDownloadGroup, ChapterGroupState> group = groupAdapter.getGroup(groupPosition);
        int count = group.getData().getChildCount();
        for (int i = 0; i < count; i++) {
            ChapterItemState cs = groupAdapter.getChild(groupPosition, i).getState();
            if (cs.isDownloaded()) {
                cs.setSelected(false);
            } else {
                cs.setSelected(group.getState().isChecked());
            }
        }
        groupAdapter.notifyDataSetChanged();
        refreshSelectionSummary();
    }

    /**
     * Walks every child of every group and totals the selected ones. chaptersCount counts all
     * selected chapters, including purchased and free ones. Only paid chapters not yet purchased
     * go into needBuyChapters and totalCoin. For cartoon books, sizes are added for free and
     * unpurchased paid chapters but not for purchased ones, because those hit the continue.
     * Example: selected chapters costing 0, 10 and 10 with none purchased give chaptersCount 3,
     * two chapters to buy and totalCoin 20.
     */
    private void refreshSelectionSummary() {
        int gcnt = groupAdapter.getGroupCount();

        // Returns before touching the panel when no book is set.
        Book currentBook = getBook();
        if (currentBook == null) {
            return;
        }
        boolean isCartoonBook = currentBook.isCartoonBook();

        int chapterCount = 0;
        int totalCoin = 0;
        int totalSize = 0;

        int chaptersCount = 0;

        List<OnLineChapterInfo> needBuyChapters = new ArrayList<>();

        for (int gp = 0; gp < gcnt; gp++) {
            AdapterItem<BatchDownloadGroup, ChapterGroupState> group = groupAdapter.getGroup(gp);
            int cc = group.getData().getChildCount();
            for (int i = 0; i < cc; i++) {
                AdapterItem<OnLineChapterInfo, ChapterItemState> item = groupAdapter.getChild(gp, i);
                ChapterItemState state = item.getState();
                if (state != null && state.isSelected()) {
                    OnLineChapterInfo chapterInfo = item.getData();
                    chaptersCount++;
                    if (BookReadingActivityNew.isPurchased(chapterInfo.getId())) {
                        continue;
                    }
                    int coin = chapterInfo.getCoin();
                    if (coin <= 0) {
                        if (isCartoonBook) {
                            totalSize += chapterInfo.getSize();
                        }
                    } else {
                        chapterCount++;
                        needBuyChapters.add(chapterInfo);
                        totalCoin += coin;
                        if (isCartoonBook) {
                            totalSize += chapterInfo.getSize();
                        }
                    }
                }
            }
        }

        // The panel gets the full selected count; the batch buy view gets only what must be
        // bought.
        updateBuyPanel(chaptersCount, needBuyChapters, totalCoin, totalSize);
        updateBatchBuyView(needBuyChapters, totalCoin, getBook());
    }

    /**
     * True only for a VIP book while the user's VipInfo reports free time greater than zero.
     */
    private boolean hasVipFreeTime() {
        if (book != null && book.isVip()) {
            VipInfo vipInfo = UserUtil.getVipInfo();
            if (vipInfo != null && vipInfo.getVipFreeTime() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same totals as refreshSelectionSummary but over every item of the flat list, not just
     * selected ones. Coins are left out of totalCoin while VIP free time applies, though the
     * chapters are still counted.
     */
    private void updateNormalListPrice() {
        List<AdapterItem<OnLineChapterInfo, ChapterItemState>> ls = normalAdapter.getItems();
        int chapterCount = 0;
        int totalCoin = 0;
        List<OnLineChapterInfo> needBuyChapters = new ArrayList<>();
        boolean isVip = hasVipFreeTime();
        for (AdapterItem<OnLineChapterInfo, ChapterItemState> i : ls) {
            OnLineChapterInfo chapterInfo = i.getData();
            int coin = chapterInfo.getCoin();
            if (coin > 0) {
                if (!BookReadingActivityNew.isPurchased(chapterInfo.getId())) {
                    chapterCount++;
                    needBuyChapters.add(chapterInfo);

                    if (!isVip) {
                        totalCoin += coin;
                    }
                }
            }
        }
        int realBuy = calculateChapterPrice(needBuyChapters, totalCoin, getBook());
        onPriceChanged(totalCoin, realBuy, chapterCount);
    }

    /**
     * 价格变化
     */
    private void onPriceChanged(int oldPrice, int newPrice, int count) {
    }

    /**
     * A chapter counts as downloaded only if its path is an existing regular file longer than 10
     * bytes, so empty or tiny files do not count. book must be non-null.
     */
    private boolean isChapterDownloaded(OnLineChapterInfo chapterInfo) {
        File file = new File(PathUtil.getChapterPath(book.getBookID(), chapterInfo.getId()));
        return file.exists() && file.isFile() && file.length() > 10;
    }


    /**
     * Re-checks the disk for every child, clears the selection of downloaded chapters, and marks a
     * group fully downloaded when every child is. A group with zero children also counts as fully
     * downloaded, since 0 == 0. A fully downloaded group has its checkbox cleared.
     */
    private void refreshDownloadedState() {
        int gcnt = groupAdapter.getGroupCount();
        for (int gp = 0; gp < gcnt; gp++) {
            AdapterItem<BatchDownloadGroup, ChapterGroupState> group = groupAdapter.getGroup(gp);
            BatchDownloadGroup fGroup = group.getData();
            int cc = fGroup.getChildCount();
            int c = 0;
            for (int i = 0; i < cc; i++) {
                AdapterItem<OnLineChapterInfo, ChapterItemState> child = groupAdapter.getChild(gp, i);
                ChapterItemState cis = child.getState();
                if (cis == null) {
                    continue;
                }
                OnLineChapterInfo chapterInfo = child.getData();
                boolean isDown = isChapterDownloaded(chapterInfo);
                cis.setDownloaded(isDown);
                if (cis.isDownloaded()) {
                    cis.setSelected(false);
                    c = c + 1;
                }
            }
            fGroup.setAllDownloaded(c == cc);
            ChapterGroupState chapterGroupState = groupAdapter.getGroup(gp).getState();
            if (chapterGroupState != null && fGroup.isAllDownloaded()) {
                chapterGroupState.setChecked(false);
            }
        }
        groupAdapter.notifyDataSetChanged();
        refreshSelectionSummary();
    }


    /**
     * Resets every flat-list item: downloaded flag from disk, and not selected, not current,
     * checkable. Then it reprices the list.
     */
    private void loadRechargeConfig() {
        for (AdapterItem<OnLineChapterInfo, ChapterItemState> item : normalAdapter.getItems()) {
            OnLineChapterInfo chapterInfo = item.getData();
            ChapterItemState state = item.getState();
            boolean isDown = isChapterDownloaded(chapterInfo);
            state.setDownloaded(isDown);
            state.setSelected(false);
            state.setCurrent(false);
            state.setCheckable(true);
        }
        normalAdapter.notifyDataSetChanged();
        updateNormalListPrice();
    }

    /**
     * Sets or clears every child that is not downloaded and has a state. The group checkbox
     * follows only for groups that are not fully downloaded, so those keep an unchecked, hidden
     * box.
     */
    private void selectAll(boolean isSelect) {
        int gcnt = groupAdapter.getGroupCount();
        for (int gp = 0; gp < gcnt; gp++) {
            AdapterItem<BatchDownloadGroup, ChapterGroupState> group = groupAdapter.getGroup(gp);
            BatchDownloadGroup fGroup = group.getData();
            int cc = fGroup.getChildCount();
            for (int i = 0; i < cc; i++) {
                ChapterItemState cis = groupAdapter.getChild(gp, i).getState();
                if (cis == null || cis.isDownloaded()) {
                    continue;
                }
                cis.setSelected(isSelect);
            }
            if (!fGroup.isAllDownloaded()) {
                groupAdapter.getGroup(gp).getState().setChecked(isSelect);
            }
        }
        groupAdapter.notifyDataSetChanged();
        refreshSelectionSummary();
    }


    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);

        if (event.getWhat() == SettingService.EVENT_TYPE_1) {
            postRunOnUi(new UITask(this, event) {
                @Override
                public void run() {
                    try {
                        BaseEvent be = (BaseEvent) getData();
                        if (be != null) {
                            Map exMap = be.getExtra();
                            if (exMap != null && exMap.containsKey("_gold_")) {
                                String from = getFromAddress();
                                from = BookDetailsActivity.class.getName().equalsIgnoreCase(from) ? "7" : "3";
                                TempUserSourceParam p = TempUserSourceParam.createByRecharge(getBook().getBookID(), from);
                                p.setGold(Integer.parseInt((String) exMap.get("_gold_")));
                                p.setMoney(Float.parseFloat((String) exMap.get("_money_")));
                                SFHelper.submit(p);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    User user = UserUtil.getUser();
                    if (user != null) {
                        // Reloads the user and, in onFinally, whether or not the load worked,
                        // refreshes the totals and retries the purchase with retry false, which
                        // skips the local balance check and lets the buy task decide.
                        LoadUserBuyTask loadUserBuyTask = new LoadUserBuyTask(getContext(), user.getUserID()) {
                            @Override
                            protected void onPreExecute() throws Exception {
                                super.onPreExecute();
                                showProgressDialog("");
                            }

                            @Override
                            protected void onFinally() throws RuntimeException {
                                super.onFinally();
                                closeProgressDialog();
                                try {
                                    refreshSelectionSummary();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                purchaseSelected(false);
                            }
                        };
                        loadUserBuyTask.execute();
                    }
                }
            });
        }
    }

    /**
     * Collects selected chapters that are still not on disk, checked again at purchase time, then
     * validates selection and network before anything is sent.
     */
    private void purchaseSelected(boolean retry) {
        List<OnLineChapterInfo> selectedChapters = new ArrayList<>();
        int gcnt = groupAdapter.getGroupCount();
        for (int gp = 0; gp < gcnt; gp++) {
            BatchDownloadGroup fGroup = groupAdapter.getGroup(gp).getData();
            int cc = fGroup.getChildCount();
            for (int i = 0; i < cc; i++) {
                AdapterItem<OnLineChapterInfo, ChapterItemState> adapterItem = groupAdapter.getChild(gp, i);
                ChapterItemState cis = adapterItem.getState();
                if (cis != null && cis.isSelected()) {
                    boolean isDown = isChapterDownloaded(adapterItem.getData());
                    if (!isDown) {
                        selectedChapters.add(adapterItem.getData());
                    }
                }
            }
        }

        if (selectedChapters.size() == 0) {
            ToastUtil.show(this, "请选择要下载的章节！");
            return;
        }

        if (!NetworkUtil.isAvailable(this)) {
            ToastUtil.show(this, "网络不可用");
            return;
        }

        List<OnLineChapterInfo> needBuyChapters = new ArrayList<>();
        List<OnLineChapterInfo> downChapters = new ArrayList<>();
        int totalCoin = 0;

        // pendingChapterIndex picks the first selected chapter at or after the start position.
        // Example: start 30 with selected positions 10, 35 and 36 gives 35. If none qualify, the
        // first selected chapter's index is used.
        pendingChapterIndex = -1;

        for (OnLineChapterInfo i : selectedChapters) {
            if (pendingChapterIndex == -1) {
                if (i.getTmpChapterIndex() >= startChapterIndex) {
                    pendingChapterIndex = i.getTmpChapterIndex();
                }
            }

            // Free chapters and already purchased paid chapters go straight to download; the rest
            // are bought and their coins summed.
            if (i.getCoin() <= 0) {
                downChapters.add(i);
            } else {
                if (BookReadingActivityNew.isPurchased(i.getId())) {
                    downChapters.add(i);
                    continue;
                }
                needBuyChapters.add(i);
                totalCoin += i.getCoin();
            }
        }

        if (pendingChapterIndex == -1) {
            pendingChapterIndex = selectedChapters.get(0).getTmpChapterIndex();
        }

        int buyCount = needBuyChapters.size();
        // realCoin comes from calculateChapterPrice and may differ from the plain sum totalCoin;
        // the balance check and the buy task both use realCoin.
        int realCoin = calculateChapterPrice(needBuyChapters, totalCoin, getBook());

        if (buyCount > 0) {

            int userGold = 0;
            int couponNum = 0;
            User u = UserUtil.getUser();
            if (u != null) {
                userGold = (int) u.getAndroidGoldNum();
                couponNum = u.getCoupon();
            }

            VipInfo vipInfo = UserUtil.getVipInfo();
            // Gold plus coupons is compared only for a non-VIP-free book and only when retry is
            // true. On a shortfall, the recharge config and batch view are updated and nothing is
            // bought or queued.
            boolean isVip = getBook().isVip() && vipInfo != null && vipInfo.getVipFreeTime() > 0;

            // balance is only checked when not a VIP-free book
            if (!isVip && userGold + couponNum < realCoin && retry) {
                setBuyConfig(realCoin, 2);
                updateBatchBuyView(needBuyChapters, totalCoin, getBook());
                return;
            }

            // On a true result, a download event is sent for each chapter the task holds, a toast
            // reports either completion (VIP free time) or purchase, and the screen finishes with
            // pendingChapterIndex before the balance refresh is started.
            BuyChaptersTask buyTask = new BuyChaptersTask(this, book, needBuyChapters, realCoin) {
                @Override
                protected void onSuccess(Object result) throws Exception {
                    Boolean aBoolean = (Boolean) result;
                    super.onSuccess(aBoolean);
                    if (aBoolean) {
                        String uid = "";
                        User user = UserUtil.getUser();
                        if (user != null) {
                            uid = user.getUserID();
                        }
                        String msg;


                        for (OnLineChapterInfo ch : getChapters()) {
                            ChapterDownloadTask.sendDownloadEvent(BatchDownloadActivity.this, ensureWebView(), ch, uid, book);
                        }

                        if (hasVipFreeTime()) {
                            msg = "下载完成!";
                        } else {
                            msg = "购买成功!";
                        }
                        ToastUtil.show(SupperApplication.getInstance(), msg);
                        finishWithResult(pendingChapterIndex);
                        refreshUserBalance(uid);
                    }
                }

                @Override
                protected void onException(Exception ex) throws RuntimeException {
                    // Too few coins opens the recharge dialog. A network error offers a retry that
                    // calls purchaseSelected(false). Other errors fall back to the task's default
                    // handling.
                    if (ex instanceof GoldCoinTooLittleException) {
                        showRechargeDialog();
                    } else if (ex instanceof NetworkRequestException) {
                        Bundle param = new Bundle();
                        SupperActivity.showConfirmDialog(BatchDownloadActivity.this, "提示", "请求出错,是否重试?", param, new ProxyOnClickListener.DialogCallBack() {
                            @Override
                            public void onOK(Bundle bundle) {
                                purchaseSelected(false);
                            }

                            @Override
                            public void onCancel(Bundle bundle) {
                            }
                        }, "取消", "重试");
                    } else {
                        super.onException(ex);
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    closeProgressDialog();
                }

                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    showProgressDialog("处理中...");
                }
            };
            buyTask.execute();
        }

        // Free or already purchased chapters are queued at once. The screen finishes here only
        // when nothing needs buying; otherwise the buy task's success path finishes it.
        if (downChapters.size() > 0) {
            User user = UserUtil.getUser();
            String uid = "";
            if (user != null) {
                uid = user.getUserID();
            }

            for (OnLineChapterInfo ch : downChapters) {
                ChapterDownloadTask.sendDownloadEvent(this, ensureWebView(), ch, uid, book);
            }

            if (buyCount == 0) {
                finishWithResult(pendingChapterIndex);
            }

            ToastUtil.show(this, "已加入到下载队列");
        }

        // Cartoon books notify CartoonReadingActivity of how many chapters were queued or bought.
        if (getBook() != null && getBook().isCartoonBook()) {
            BaseEvent event = new BaseEvent(getLocation(), findLocation(CartoonReadingActivity.class));
            event.setWhat(SettingService.EVENT_TYPE_67);
            event.setData(String.valueOf(downChapters.size() + buyCount));
            sendEvent(event);
        }

    }

    /**
     * A screen opened by chapter index returns its original "chapter_index" extra (0 if missing);
     * one opened by chapter id returns the computed pending index.
     */
    private void finishWithResult(int pendingIdx) {
        Intent i = new Intent();
        if (actionByChapterIndex.equalsIgnoreCase(getIntent().getAction())) {
            i.putExtra("start_chapter_id_index", getIntent().getIntExtra("chapter_index", 0));
        } else {
            i.putExtra("start_chapter_id_index", pendingIdx);
        }
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Books with a score of zero or less load chapters at once with a dialog. Otherwise the
     * purchased list is fetched from the server first, with error toasts off, and the chapter load
     * starts in its onFinally without a second dialog, so it runs even if that fetch fails.
     */
    private void scheduleScrollReset() {
        if (book.getBookScore() <= 0) {
            loadChapters(book.getBookID(), true);
        } else {
            BuyedListLoadTask task = new BuyedListLoadTask(this, book.getBookID(), Request_Type_For_Buyed_List.load_by_server) {
                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    showProgressDialog("加载中...");
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    loadChapters(book.getBookID(), false);
                }

                @Override
                protected boolean isShowErrorToast() {
                    return false;
                }
            };
            task.execute();
        }
    }

    @Override
    public View createHeaderView() {
        View view = getLayoutInflater().inflate(R.layout.item_batch_down_group, null);
        int dp = 51;
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ScreenUtil.dip2px(this, dp);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        view.setLayoutParams(params);
        return view;
    }

    @Override
    public void updateHeaderView(View headerView, int groupPosition) {

        if (groupAdapter.getGroupCount() > 0) {

            if (groupPosition < 0) {
                groupPosition = 0;
            }

            ImageView group_indicator = (ImageView) headerView.findViewById(R.id.item_batch_down_group_iv);
            CheckBox selectedCheckBox = (CheckBox) headerView.findViewById(R.id.item_batch_down_group_status_select_cb);
            TextView downStatus = (TextView) headerView.findViewById(R.id.item_batch_down_group_status_download_tv);
            TextView groupName = (TextView) headerView.findViewById(R.id.item_batch_down_group_title_tv);

            ChapterGroupState groupState = (ChapterGroupState) groupAdapter.getGroup(groupPosition).getState();
            selectedCheckBox.setChecked(groupState.isChecked());
            if (groupState.isExpanded()) {
                group_indicator.setImageResource(R.drawable.ic_arrow_new_down);
            } else {
                group_indicator.setImageResource(R.drawable.ic_arrow_new_up);
            }

            BatchDownloadGroup chapterGroup = groupAdapter.getGroup(groupPosition).getData();
            groupName.setText("第" + chapterGroup.getStartTitle() + "-" + chapterGroup.getEndTitle() + "章");
            // A fully downloaded group shows the downloaded label, hides its checkbox and forces
            // its stored state unchecked, so later toggles select nothing from it.
            if (chapterGroup.isAllDownloaded()) {
                downStatus.setVisibility(View.VISIBLE);
                selectedCheckBox.setChecked(false);
                selectedCheckBox.setVisibility(View.GONE);
                groupState.setChecked(false);
            } else {
                downStatus.setVisibility(View.GONE);
                selectedCheckBox.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Splits chapters into groups of up to 20, in order, only when no groups exist yet. A group
     * closes when it reaches 20 children or at the last chapter. Example: 45 chapters give groups
     * 1-20, 21-40 and 41-45. The list then scrolls to the group holding startChapterIndex, or to
     * group 0 if none holds it.
     */
    private void loadRechargeData() {
        int cc = groupAdapter.getGroupCount();

        if (cc <= 0) {
            int totalDownloadsAtGroup = 0;
            BatchDownloadGroup batchDownloadGroup = null;
            int finalIndex = 0;
            for (int i = 0; i < chapters.size(); i++) {
                if (batchDownloadGroup == null) {
                    batchDownloadGroup = new BatchDownloadGroup();
                    batchDownloadGroup.setStartTitle((i + 1) + "");
                    batchDownloadGroup.setStartIndex(i);
                    totalDownloadsAtGroup = 0;
                }
                OnLineChapterInfo chapterInfo = chapters.get(i);
                boolean isDown = isChapterDownloaded(chapterInfo);
                if (isDown) {
                    totalDownloadsAtGroup++;
                }
                // Each child starts unselected. The middle argument is true only for the chapter
                // at startChapterIndex, and the last carries the on-disk flag.
                batchDownloadGroup.addItemChild(chapterInfo, new ChapterItemState(false, startChapterIndex == i, isDown), childStateListener);
                // groups hold at most 20 chapters
                boolean needNew = batchDownloadGroup.getChildCount() >= 20 || i == chapters.size() - 1;
                if (needNew) {
                    if (addGroup(batchDownloadGroup, i, totalDownloadsAtGroup == batchDownloadGroup.getChildCount())) {
                        finalIndex = groupAdapter.getGroupCount() - 1;
                    }
                    batchDownloadGroup = null;
                }
            }
            groupAdapter.notifyDataSetChanged();
            expandListView.setSelectedGroup(finalIndex);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        User u = UserUtil.getUser();
        if (u != null) {
            userId = u.getUserID();
        }
        if (StringUtil.isNotEmpty(userId)) {
            refreshUserBalance(userId);
        }
    }

    /**
     * Fetches the user's gold and coupon counts and writes them into the balance line. Error
     * toasts are off. Calls made while one request is in flight are dropped, not queued.
     */
    private void refreshUserBalance(String uid) {
        if (loadingUser) {
            return;
        }
        loadingUser = true;
        LoadUserBuyTask loadBalanceTask = new LoadUserBuyTask(this, uid) {
            @Override
            protected void onSuccess(Object result) throws Exception {
                User user = (User) result;
                if (user != null) {
                    String str = String.format(Locale.getDefault(), "余额：%d 金币 + %d 代金券", (int) user.getAndroidGoldNum(), user.getCoupon());
                    if (freeGoldNumView != null) {
                        freeGoldNumView.setText(str);
                    }
                }
            }

            @Override
            protected boolean isShowErrorToast() {
                return false;
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                loadingUser = false;
            }
        };
        loadBalanceTask.execute();
    }


    /**
     * buyCounts is every selected chapter, while totalCoin covers only chapters to buy. With
     * nothing selected the button is disabled and prices show zero. Cartoon books add the size
     * converted from bytes to megabytes by dividing by 1024 twice, e.g. 3145728 becomes 3.
     */
    private void updateBuyPanel(int buyCounts, List<OnLineChapterInfo> needBuyChapters, int totalCoin, float totalSize) {
        Book book = getBook();
        if (book == null) {
            return;
        }
        boolean isCartoon = book.isCartoonBook();
        String baseUnit = chapterUnit;
        String cTxt = String.format(Locale.getDefault(), "合计：%d" + baseUnit, buyCounts);
        if (isCartoon) {
            cTxt += " (" + NumberUtil.formatNumber(totalSize / 1024 / 1024, 2) + "M) ";
        }

        VipInfo vipInfo = UserUtil.getVipInfo();
        if (buyCounts == 0) {
            buyCountView.setText(cTxt);
            Paint paint = buyPriceView.getPaint();
            paint.setFlags(paint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            buyPriceView.setText("0");
            buyPriceView.setVisibility(View.GONE);
            buyPriceUnitView.setVisibility(View.GONE);
            newPriceView.setText(String.format(Locale.getDefault(), "%d金币", 0));
            buyButton.setEnabled(false);
            buyButton.setText("请选择" + (book.isCartoonBook() ? "话数" : "章节"));
        } else {
            buyButton.setEnabled(true);
            int realBuy = calculateChapterPrice(needBuyChapters, totalCoin, getBook());

            int userGold = 0;
            int couponNum = 0;

            User u = UserUtil.getUser();
            if (u != null) {
                userGold = (int) u.getAndroidGoldNum();
                couponNum = u.getCoupon();
            }

            boolean isVip = getBook().isVip() && vipInfo != null && vipInfo.getVipFreeTime() > 0;

            // The price shown drops to 0 and the button reads "download" when nothing costs coins,
            // VIP free time applies, or the book score is exactly 0. Otherwise the text depends on
            // whether gold plus coupons covers the discounted price.
            if (totalCoin <= 0 || isVip || (getBook() != null && getBook().getBookScore() == 0)) {
                realBuy = 0;
                buyButton.setText("立即下载");
            } else {

                if (userGold + couponNum >= realBuy) {
                    buyButton.setText("立即购买");
                } else {
                    buyButton.setText("余额不足，充值并购买");
                }
            }

            buyCountView.setText(cTxt);

            // The original total is shown struck through only when the computed price differs. For
            // example, totalCoin 100 with realBuy 80 shows a struck-through 100 beside "80金币".
            if (totalCoin == realBuy) {
                buyPriceView.setVisibility(View.GONE);
                buyPriceUnitView.setVisibility(View.GONE);
            } else {
                buyPriceView.setVisibility(View.VISIBLE);
                buyPriceUnitView.setVisibility(View.VISIBLE);
                Paint paint = buyPriceView.getPaint();
                paint.setFlags(paint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                buyPriceView.setText(totalCoin + "");
                buyPriceView.setTextColor(getResources().getColor(R.color.col_919191));
            }

            // isFree needs VIP free time and a price that differs from the total; it only changes
            // how BuyView styles the new price.
            boolean isFree = vipInfo != null && vipInfo.getVipFreeTime() > 0 && totalCoin != realBuy;

            newPriceView.setText(String.format(Locale.getDefault(), "%d金币", realBuy));
            BuyView.setStyleText(isFree, newPriceView, book);


            freeGoldNumView.setText(String.format(Locale.getDefault(), "余额：%d 金币 + %d 代金券", userGold, couponNum));
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (buyLayout.getVisibility() == View.VISIBLE) {
                this.hideBuyView();
                returnValue = true;
            } else {
                returnValue = super.onKeyDown(keyCode, event);
            }
        } else {
            returnValue = super.onKeyDown(keyCode, event);
        }
        return returnValue;
    }

    public int getChapterIndex() {
        return startChapterIndex;
    }

    /**
     * Returns the chapter at that position; it fails if chapters is still null or the index is out
     * of range.
     */
    public OnLineChapterInfo setBuyMode(int index) {
        return chapters.get(index);
    }


    public Book getBook() {
        return book;
    }

    /**
     * Returns 0 before a successful load, because chapters is still null then.
     */
    public int getChapterCount() {
        return chapters != null ? chapters.size() : 0;
    }
}
