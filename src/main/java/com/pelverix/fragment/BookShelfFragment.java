/*
 * Shows the user's bookshelf as one list of recommendation entries, groups and books. It also
 * offers an edit mode for selecting several items to delete or move, navigation into and out of
 * groups, sorting and keyword filtering, popups for adding books (local files, cloud, Wi-Fi or
 * cable upload), and opening books behind an animation. A load goes loadGroupData →
 * LoadBookShelfTask, which stores groupList and rootBooks or groupBooks, then sortBooks →
 * SortBookTask → renderShelf, which rebuilds the adapter items, then loadUpdateFlags, which fills
 * the static updateFlags map and redraws the first book rows. pendingRefresh is set when a load
 * starts and cleared only after the sort task finishes or fails to start, so overlapping loads are
 * dropped. Events posted through the app's message sender arrive in executeEvent and mostly end in
 * loadGroup(currentGroup). The WifiUploadListener callbacks answer the upload service from bookDao
 * and import or delete uploaded books.
 */
package com.pelverix.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelverix.util.AnimationCallback;
import com.pelverix.util.ViewSwitchAnimator;
import com.pelverix.util.ChannelManager;
import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.MessageSendListener;
import com.core.sdk.core.UITask;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.ui.TabAcitivty;
import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.dialog.LightAlertDialog;
import com.core.sdk.ui.imageview.CircleImageView;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.BookSearchActivity;
import com.pelverix.activity.CartoonReadingActivity;
import com.pelverix.activity.CartoonReadingH5Activity;
import com.pelverix.activity.DataLineUploadActivity;
import com.pelverix.activity.FileBrowserActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.PDFBrowseActivity;
import com.pelverix.activity.SignDetailActivity;
import com.pelverix.activity.UserCloudBookShelfCategoryActivity;
import com.pelverix.adapter.BookGroupAdapter;
import com.pelverix.adapter.BookShelfAdapter;
import com.pelverix.base.BookShelfRelLayout;
import com.pelverix.base.SuperFragment;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.BookDao;
import com.pelverix.holder.ShelfItemState;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.model.BookUpdateFlag;
import com.pelverix.model.JXImageItem;
import com.pelverix.model.MsgLandModel;
import com.pelverix.model.UmengAllConfig;
import com.pelverix.model.User;
import com.pelverix.model.resp.BSRecommendInfo;
import com.pelverix.model.temp.SF;
import com.pelverix.nanohttpd.WifiUploadListener;
import com.pelverix.nanohttpd.WifiUploadService;
import com.pelverix.pulltorefresh.PullToRefreshRecyclerView;
import com.pelverix.service.SettingService;
import com.pelverix.task.AddToShelfTask;
import com.pelverix.task.DeleteBookTask;
import com.pelverix.task.ImportBookFileTask;
import com.pelverix.task.ImportBuiltInBookTask;
import com.pelverix.task.LoadReaderBgTask;
import com.pelverix.task.LoadShelfBannerTask;
import com.pelverix.task.MoveBookToGroupTask;
import com.pelverix.task.OpenBagGroupTask;
import com.pelverix.task.ReadProgressManager;
import com.pelverix.task.ShelfInitTask;
import com.pelverix.task.SortBookTask;
import com.pelverix.task.online.LoadBookUpdateFlagTask;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.util.AnimationUtil;
import com.pelverix.util.BookOpenAnimator;
import com.pelverix.util.ImageLoader;
import com.pelverix.util.KeyBoardManager;
import com.pelverix.util.LandUtil;
import com.pelverix.util.PathUtil;
import com.pelverix.util.PdfReaderUtil;
import com.pelverix.util.ThemeUtil;
import com.pelverix.util.UserUtil;
import com.pelverix.widget.SearchLayout;

import com.pelverix.holder.ItemHolder;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import com.pelverix.task.LoadBookShelfTask;
import com.pelverix.util.UrlUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Listener registrations are paired: onViewCreated sets the click and item listeners and adds the
 * tab-change listener, which onDestroyView removes. onResume adds the key listener under the key
 * "0" and onPause removes it again.
 */
public class BookShelfFragment extends SuperFragment implements View.OnClickListener, AdapterView.OnItemClickListener, FamiliarRecyclerView.OnItemClickListener, FamiliarRecyclerView.OnItemLongClickListener, MainActivity.OnKeyDownListener, MainActivity.OnTabChangeListener, PullToRefreshRecyclerView.RefreshListener, WifiUploadListener {

    FamiliarRecyclerView bookListView;

    PtrFrameLayout pullRefreshLayout;

    BookShelfRelLayout contentLayout;
    /***
     * 普通模式顶部布局
     */
    View topLayoutNormal;
    /***
     * 编辑模式顶部布局
     */
    View topLayoutEdit;

    /**
     * Its first child TextView is restyled by applySortButtonStyle both in onViewCreated and in
     * refreshListStyle, so theme changes reach it.
     */
    LinearLayout signEntry;
    /***
     * 顶部所有顶部布局
     */
    ViewGroup topLayoutAll;
    /***
     * 编辑状态下删除按钮
     */
    TextView deleteButton;
    /***
     * 编辑状态下移动按钮
     */
    TextView moveButton;
    /***
     * 编辑状态下完成按钮
     */
    TextView finishedButton;
    /***
     * 如果正常模式,则显示固定字符串,如果是分组,则显示分组名称
     */
    TextView topTitle;

    /**
     * Gets text only through updateSortLabel, which writes it only in edit mode. Tapping it cycles
     * the sort type in onClick.
     */
    TextView sortNameView;

    ImageView sortListIcon;

    ImageView backIcon;

    /**
     * openGroup shows this at the root and hides it inside a group, where backIcon takes its
     * place. Together with userIconView, a tap opens the activity's menu.
     */
    View messageCenterLayout;

    /**
     * Red-dot view; onResume and the unread-message event make it visible only when there is at
     * least one unread message.
     */
    TextView readPointTip;

    ImageView softSearchIcon;

    /**
     * 编辑模式全选
     */
    TextView selectAllButton;

    /**
     * Shown as soon as toggleEditMode enters edit mode and hidden as soon as it leaves, before the
     * header switch animation ends.
     */
    View bottomLayoutEdit;

    /**
     * Holds the fragment through a WeakReference, so a queued message does not keep a destroyed
     * fragment reachable. Only SettingService.MSG_PROGRESS_TEXT is handled: the message object's
     * string becomes the progress dialog text through updateProgressMessage.
     */
    private static class ShelfHandler extends Handler {
        WeakReference<BookShelfFragment> fragmentRef = null;

        public ShelfHandler(BookShelfFragment fragment) {
            fragmentRef = new WeakReference<BookShelfFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SettingService.MSG_PROGRESS_TEXT) {
                String str = msg.obj.toString();
                fragmentRef.get().updateProgressMessage(str);
            }
        }
    }

    CircleImageView userIconView;
    /**
     * loadUserAvatar writes this at its end, after any UrlUtil.toUserIconUrl conversion. A later
     * call starts an image load only when the user's raw icon URL is non-empty and not equal to
     * this value.
     */
    private String lastIconUrl;
    /**
     * Injected DAO used only by the Wi-Fi upload callbacks (book list JSON, file path lookup,
     * delete) to read books by ID.
     */
    @Inject
    BookDao bookDao;

    /**
     * 书籍列表适应器
     */
    private volatile BookShelfAdapter bookAdapter = null;

    /**
     * Passed as the keyword argument of every sortBooks call made by loads, re-sorts and the
     * sort-name button.
     */
    private volatile String sortKeyword = null;

    SearchLayout searchLayout = null;

    /**
     * True from the end of onViewCreated until onDestroyView.
     */
    boolean isViewActive = false;

    BookOpenAnimator openAnimator = null;

    /**
     * Message code for the wait loop in executeMessage: while pendingRefresh is true it is
     * re-posted every 2000 ms, and once the load is over the sort label is refreshed.
     */
    private final int refreshMessageWhat = -102;

    View headerSpacer, topLayoutM2, topLayoutM1;
    ListView groupListView;
    TextView popupMask;

    private volatile boolean isLoadingGroup = false;

    /**
     * 点击条目位置
     */
    private volatile int clickedPosition = -1;
    /**
     * 是否正在执行打开书籍操作
     */
    private volatile boolean isOpeningBook = false;

    /**
     * 是否编辑模式，编辑模式下可多选，删除等操作*
     */
    private volatile boolean isEditMode = false;

    /**
     * Guards loadGroupData. It is set when a LoadBookShelfTask starts and cleared in the following
     * SortBookTask's onFinally, or in the load's onFinally when no sort could start. While it is
     * true, loadGroup calls without force are skipped.
     */
    private volatile boolean pendingRefresh = false;
    /**
     * 分组列表
     */
    private List<BookGroup> groupList = null;
    /**
     * 根目录书籍列表
     */
    private List<Book> rootBooks = null;
    /***
     * 当前分组书籍列表
     */
    private List<Book> groupBooks = null;
    /**
     * 根书架对象
     */
    private final BookGroup rootGroup = new BookGroup(0, "书架");

    /**
     * 当前打开的书架或分组位置
     */
    private volatile BookGroup currentGroup = rootGroup.cloneSlef();
    /**
     * 占位书籍ID,点击时弹出添加书籍菜单
     */
    public final String defaultBookId = "DEFAULT";

    BookGroupAdapter groupAdapter = null;

    /**
     * filterBooks returns early when the new keyword equals this one, so repeated text-watcher
     * calls with unchanged text start no task.
     */
    private String lastKeyword = "";

    /**
     * Allows one filtering SortBookTask at a time. A keyword that arrives while one runs is still
     * stored in lastKeyword, but no task is started for it.
     */
    boolean isFiltering = false;

    List<Book> filteredBooks = null;

    /**
     * Starts at 0. renderShelf logs the "Shelf_Today_PV" event the first time recommendations are
     * drawn and then increments it, so the event is logged once per fragment instance.
     */
    AtomicInteger updateCheckCount = new AtomicInteger(0);

    /**
     * loadUpdateFlags starts a task only while this is false. The task's onFinally sets it to
     * true, so later calls skip until EVENT_RELOAD_UPDATE_FLAGS resets it to false.
     */
    private AtomicBoolean isUpdateLoading = new AtomicBoolean(false);

    /**
     * hideKeyboard acts only when this is true or scrollDistance is above 100.
     */
    private boolean keyboardVisible = false;

    private int scrollDistance = 0;

    /**
     * The activity's content view, captured in onViewCreated only when
     * UserUtil.getUmengConfig().getA4() is 1. When it is null, books open without the animation
     * and playOpenAnimation does nothing.
     */
    private ViewGroup rootContent;

    /**
     * Static map from book ID to update flag, shared by every instance and by the static
     * hasChapterUpdate, hasLastUpdate and getChapterUpdateDate. loadUpdateFlags refills it and
     * onDestroyView empties it.
     */
    private volatile static Map<String, BookUpdateFlag> updateFlags = new HashMap<String, BookUpdateFlag>();
    /**
     * Built on first use by rotateSortIconOpen and rotateSortIconClose and then reused.
     */
    private Animator rotateOpenAnimator, rotateCloseAnimator;

    private View adBannerView;
    private ImageView adBannerImage, adBannerClose;
    /**
     * First item from LoadShelfBannerTask. A banner tap dispatches its land, and its title is
     * logged.
     */
    private JXImageItem bannerItem;

    /**
     * Must run before any of these fields is used; onViewCreated calls it first. userIconView is
     * looked up separately in onViewCreated, and groupListView is not looked up here.
     */
    private void findViews(View view) {
        bookListView = (FamiliarRecyclerView) view.findViewById(R.id.fg_book_shelf_gv);
        pullRefreshLayout = (PtrFrameLayout) view.findViewById(R.id.fg_book_shelf_frame_layout);
        contentLayout = (BookShelfRelLayout) view.findViewById(R.id.fg_book_shelf_content_layout);
        topLayoutNormal = view.findViewById(R.id.fg_book_shelf_top_layout_normal);
        topLayoutEdit = view.findViewById(R.id.fg_book_shelf_top_layout_edit);
        signEntry = (LinearLayout) view.findViewById(R.id.fg_book_shelf_jump_sign);
        topLayoutAll = (ViewGroup) view.findViewById(R.id.fg_book_shelf_top_layout_all);
        deleteButton = (TextView) view.findViewById(R.id.fg_book_shelf_delete);
        moveButton = (TextView) view.findViewById(R.id.fg_book_shelf_move);
        finishedButton = (TextView) view.findViewById(R.id.fg_book_shelf_finished);
        topTitle = (TextView) view.findViewById(R.id.fg_book_shelf_top_title);
        sortNameView = (TextView) view.findViewById(R.id.fg_book_shelf_sort_name);
        sortListIcon = (ImageView) view.findViewById(R.id.fg_book_shelf_sort_list);
        backIcon = (ImageView) view.findViewById(R.id.fg_book_shelf_back_icon);
        messageCenterLayout = view.findViewById(R.id.fg_book_shelf_message_center_layout);
        readPointTip = (TextView) view.findViewById(R.id.fg_book_shelf_tips_read_point);
        softSearchIcon = (ImageView) view.findViewById(R.id.fg_book_shelf_soft_search);
        selectAllButton = (TextView) view.findViewById(R.id.fg_book_shelf_select_all_item);
        bottomLayoutEdit = view.findViewById(R.id.fg_book_shelf_bottom_layout_edit);
        topLayoutM2 = view.findViewById(R.id.fg_book_shelf_top_m2_layout);
        topLayoutM1 = view.findViewById(R.id.fg_book_shelf_top_m1_layout);
        popupMask = (TextView) view.findViewById(R.id.fg_book_shelf_popup_window_bg);
    }

    @Override
    protected int getContentView() {
        return R.layout.fg_book_shelf;
    }

    public static int unusedConstantThree() {
        return 3;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        topLayoutNormal.setBackgroundColor(ThemeUtil.getMainColor());
        int txtColor = ThemeUtil.getTextColor();
        topTitle.setTextColor(txtColor);
        softSearchIcon.setColorFilter(txtColor);
        sortListIcon.setColorFilter(txtColor);
        openAnimator = BookOpenAnimator.getInstance();
        // This config flag decides whether rootContent is set. Without it, openBook skips
        // LoadReaderBgTask and the animation.
        if (UserUtil.getUmengConfig().getA4() == 1) {
            try {
                rootContent = (ViewGroup) getActivity().findViewById(android.R.id.content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Divider type above 0 picks the grain drawable, otherwise a transparent one;
        // refreshListStyle repeats the same choice after a theme change.
        if (ThemeUtil.getDividerType() > 0) {
            bookListView.setDividerHorizontal(getResources().getDrawable(R.drawable.ic_tabwidget_driver_grain));
        } else {
            bookListView.setDividerHorizontal(getResources().getDrawable(R.drawable.ic_tabwidget_driver_trans));
        }

        // bookAdapter is still null here, so refreshListStyle(false) only restyles the divider and
        // the sign-entry label and refreshes no data.
        reloadBooks();
        // 98 dp converted to pixels for the adapter; at a density of 2 this passes 196.
        int dp98 = ScreenUtil.dip2px(getActivity(), 98);

        bookAdapter = new BookShelfAdapter(this.getActivity(), dp98);

        // Release-to-refresh setup: setPullToRefresh(false) makes release, not pulling past the
        // height, start a refresh. Pulling 1.0 header heights is enough, horizontal drags do not
        // pull, and the header stays visible while refreshing.
        pullRefreshLayout.setResistance(1.7f);
        pullRefreshLayout.setRatioOfHeaderHeightToRefresh(1.0f);
        pullRefreshLayout.setDurationToClose(200);
        pullRefreshLayout.setDurationToCloseHeader(1000);
        pullRefreshLayout.setPullToRefresh(false);
        pullRefreshLayout.disableWhenHorizontalMove(true);
        pullRefreshLayout.setKeepHeaderWhenRefresh(true);
        pullRefreshLayout.setInterceptEventWhileWorking(true);

        searchLayout = new SearchLayout(getActivity());
        searchLayout.setBackgroundColor(getResources().getColor(R.color.transparent));

        // Each text change re-filters the shelf through filterBooks, which drops unchanged
        // keywords itself.
        searchLayout.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString();
                filterBooks(keyword);
            }
        });

        // Pulling starts only when the library's default check finds the content scrolled to the
        // top. onRefreshBegin is empty, so releasing triggers no shelf reload here.
        pullRefreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

            }
        });

        // Release handling for the pull header. While refreshing, a header pulled back to between
        // minus half its height and 0 restarts autoRefresh. A header pulled further up than that
        // completes the refresh. Example: height 100 and top -30 restart; top -70 completes; top 0
        // or more does nothing.
        contentLayout.setTouchEventListener(new BookShelfRelLayout.TouchEventListener() {
            @Override
            public boolean onTouch(MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    // Status is LOADING while refreshing, PREPARE when the header's bottom is
                    // below 0, otherwise INIT. It is only tested in the branch that runs when no
                    // refresh is in progress.
                    byte status = pullRefreshLayout.isRefreshing() ? PtrFrameLayout.PTR_STATUS_LOADING : (pullRefreshLayout.getHeaderView() != null && pullRefreshLayout.getHeaderView().getBottom() > 0 ? PtrFrameLayout.PTR_STATUS_PREPARE : PtrFrameLayout.PTR_STATUS_INIT);
                    LogUtil.e(tag, "st=" + status);
                    if (pullRefreshLayout.isRefreshing()) {
                        View headerView = pullRefreshLayout.getHeaderView();
                        if (headerView != null) {
                            int top = headerView.getTop();
                            int half = headerView.getHeight() / 2;
                            if (top >= -half && top < 0) {
                                pullRefreshLayout.autoRefresh(true, 1000);
                            } else if (top < 0) {
                                pullRefreshLayout.refreshComplete();
                            }
                        }
                    } else if (status == 2 || status == 4) {
                        // When not refreshing, a release with status 2 or 4 restarts autoRefresh
                        // with a 1000 ms header close duration.
                        pullRefreshLayout.autoRefresh(true, 1000);
                    }
                }
                if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                    // For moves, returns the list's long-click flag, so moves count as handled
                    // while an item holds a long click. Cancel and end of touch clear that flag
                    // below.
                    return bookListView.getItemViewHandLongClick();
                }
                return false;
            }

            @Override
            public void onTouchCancel() {
                bookListView.setItemViewHandLongClick(false);
            }

            @Override
            public void onTouchEnd() {
                bookListView.setItemViewHandLongClick(false);
            }
        });
        bookListView.setOnItemClickListener(this);
        bookListView.setOnItemLongClickListener(this);
        bookListView.setFooterDividersEnabled(true);
        bookListView.setHeaderDividersEnabled(false);
        bookListView.setAdapter(bookAdapter);

        signEntry.setOnClickListener(this);
        TextView signEntryLabel = (TextView) signEntry.getChildAt(0);
        applySortButtonStyle(signEntryLabel);

        deleteButton.setOnClickListener(this);
        moveButton.setOnClickListener(this);
        finishedButton.setOnClickListener(this);
        sortListIcon.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        // Reset to a fresh root clone on every view creation, so a recreated view always starts at
        // the root shelf.
        currentGroup = rootGroup.cloneSlef();

        backIcon.setOnClickListener(this);
        messageCenterLayout.setOnClickListener(this);
        popupMask.setOnClickListener(this);
        // Adds a transparent footer exactly as tall as the main activity's tab bar.
        addFooterSpacer();
        // On first use ShelfInitTask prepares the shelf for the stored shelf version before the
        // first load. Otherwise the current group loads at once.
        if (!UserUtil.isShelfReady()) {
            int shelfVersion = UserUtil.getShelfVersion();
            new ShelfInitTask(shelfVersion) {
                @Override
                protected void onComplete() {
                    super.onComplete();
                    showCurrentGroup();
                }
            }.start();
        } else {
            showCurrentGroup();
        }
        softSearchIcon.setOnClickListener(this);
        // White overrides the text-color filter set a few lines earlier on the same icon.
        softSearchIcon.setColorFilter(Color.WHITE);
        userIconView = (CircleImageView) find(R.id.fg_book_shelf_user_icon_new);
        userIconView.setOnClickListener(this);
        isViewActive = true;
        MainActivity mainAcitivty = (MainActivity) getActivity();
        if (mGlobalView != null) {
            // Any touch on the global view hides the keyboard. Returning false lets the touch
            // continue to its normal target.
            mGlobalView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard();
                    return false;
                }
            });
        }
        sortNameView.setOnClickListener(this);
        MainActivity.addTabChangeListener(this);
        loadShelfBanner();
    }

    /**
     * Returns a transparent View of the given dp height with AbsListView layout params, used as a
     * list header spacer; 9 dp at a density of 3 gives 27 px.
     */
    private View createSpacerView(int dp) {
        int size = ScreenUtil.dip2px(getActivity(), dp);
        View spacer = new View(getActivity());
        spacer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        spacer.setBackgroundColor(android.graphics.Color.parseColor("#00000000"));
        return spacer;
    }

    /**
     * For the channels "orange" and "wb", draws an outlined oval filled with the main color, with
     * a 1 dp stroke and text in the theme text color. Other channels get an inverted oval filled
     * with the text color, with text in the main color.
     */
    private void applySortButtonStyle(TextView view) {
        String channel = ChannelManager.getInstance().getCurrentName();
        boolean outer = "orange".equals(channel) || "wb".equals(channel);
        GradientDrawable shape = new GradientDrawable();
        int txtColor = ThemeUtil.getTextColor();
        int bg = ThemeUtil.getMainColor();
        shape.setShape(GradientDrawable.OVAL);
        if (outer) {
            shape.setColor(bg);
            shape.setStroke(ScreenUtil.dip2px(getActivity(), 1), txtColor);
            view.setTextColor(txtColor);
        } else {
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(txtColor);
            view.setTextColor(bg);
        }
        view.setBackgroundDrawable(shape);
    }

    /**
     * Stores the spacer so removeHeaderSpacer can take it out again. loadShelfBanner uses this
     * pair to place the spacer after the banner.
     */
    private void addHeaderSpacer(int dp) {
        headerSpacer = createSpacerView(dp);
        bookListView.addHeaderView(headerSpacer);
    }


    private void removeHeaderSpacer() {
        if (headerSpacer != null) {
            bookListView.removeHeaderView(headerSpacer);
        }
        headerSpacer = null;
    }

    /**
     * A null argument means the current user. When UserCenterFragment.setDefaultIconIfEmpty
     * returns false, the icon loads only for a non-empty URL that differs from lastIconUrl,
     * converted with UrlUtil.toUserIconUrl. lastIconUrl is reassigned even when nothing was
     * loaded.
     */
    private void loadUserAvatar(User u) {
        if (u == null)
            u = UserUtil.getCurrentUser();
        if (!UserCenterFragment.setDefaultIconIfEmpty(u, userIconView)) {
            if (u == null)
                return;
            String iconURL = u.getUserIconURL();
            if (StringUtil.isNotEmpty(iconURL) && !iconURL.equals(lastIconUrl)) {
                iconURL = UrlUtil.toUserIconUrl(iconURL);
                ImageLoader.loadUserIcon(iconURL, u, userIconView);
            }
            lastIconUrl = iconURL;
        }
    }


    /**
     * Only restyles the list (refreshData false); the data itself is reloaded by loadGroup.
     */
    private void reloadBooks() {
        refreshListStyle(false);
    }

    /**
     * Imports the built-in books into the given group behind a progress dialog. onFinally reloads
     * the current group whether or not the import succeeded. createGroup calls this with the new
     * group's ID.
     */
    private void importBuiltInBooks(int groupId) {

        new ImportBuiltInBookTask(getActivity(), groupId) {

            @Override
            protected void onPreExecute() throws Exception {
                showProgressDialog("(1)正在处理内置书籍...");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                loadGroup(currentGroup);
            }
        }.execute();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewActive = false;
        if (bookAdapter != null) {
            bookAdapter.release();
            bookAdapter = null;
        }
        if (groupAdapter != null) {
            groupAdapter.destory();
        }
        updateFlags.clear();
        MainActivity.removeTabChangeListener(this);
    }


    /**
     * Updates the progress dialog text if a dialog exists. It shows the dialog only while this
     * shelf tab (index 0) is the current tab of the main activity.
     */
    public void updateProgressMessage(String msg) {
        if (progressDialog != null) {
            progressDialog.setMessage(msg);
            MainActivity mainAc = (MainActivity) getActivity();
            boolean isCurr = mainAc != null && mainAc.getCurrentTabIndex() == 0;
            if (!progressDialog.isShowing() && isCurr) {
                progressDialog.show();
            }
        }
    }

    @Override
    public void executeMessage(Message message) {
        super.executeMessage(message);
        if (message.what == refreshMessageWhat) {
            this.removeMessage(message.what);
            if (this.pendingRefresh) {
                this.sendEmptyMessageDelayed(refreshMessageWhat, 2000);
            } else {
                updateSortLabel(UserUtil.getSortType());
            }
        }
    }

    /**
     * Linear search by group ID over groupList; returns -1 for a null or empty list or when no
     * group matches. With groups of IDs 5 and 9, ID 9 returns 1.
     */
    private int findGroupIndex(int groupID) {
        if (groupList == null || groupList.size() == 0) {
            return -1;
        }
        for (int i = 0; i < groupList.size(); i++) {
            BookGroup group = groupList.get(i);
            if (group.getGroupId() == groupID) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        if (event == null || event.getWhat() == 0) {
            return;
        } else if (event.getWhat() == SettingService.EVENT_THEME_CHANGED) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    refreshListStyle(true);
                }
            });
        } else if (event.getWhat() == SettingService.EVENT_RELOAD_SHELF) {
            loadGroup(currentGroup);
        } else if (event.getWhat() == SettingService.EVENT_SORT_SHELF) {
            reloadSortedBooks();
        } else if (event.getWhat() == SettingService.EVENT_BOOK_ITEM_CHANGED) {
            try {
                // "book_index" is the adapter position as a string. For "3", row 3 is redrawn
                // alone when the adapter has more than 3 items and the list is idle or not
                // computing layout. Otherwise, or if the partial redraw throws, the whole group
                // reloads. A non-numeric index is caught by the outer catch.
                String index = (String) event.getExtra().get("book_index");
                if (StringUtil.isNotEmpty(index)) {
                    final int i = Integer.parseInt(index);
                    if (i >= 0) {
                        postRunOnUi(new UITask() {
                            @Override
                            public void run() {
                                boolean isRefresh = bookListView != null && (bookListView.getScrollState() == 0 || !bookListView.isComputingLayout());
                                if (bookAdapter != null && bookAdapter.getItemCount() > i && isRefresh) {
                                    try {
                                        bookAdapter.notifyItemChanged(i);
                                    } catch (Exception e) {
                                        loadGroup(currentGroup);
                                        e.printStackTrace();
                                    }
                                } else {
                                    loadGroup(currentGroup);
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (event.getWhat() == SettingService.EVENT_WIFI_SERVICE_STATE) {
            // The extra holds "started" and "url". "true" (any case) shows the Wi-Fi upload popup
            // with the URL. Anything else toasts a failure and hides the mask that was left
            // visible when the upload was started.
            final HashMap extra = event.getExtra();
            postRunOnUi(new UITask(getActivity(), extra) {
                @Override
                public void run() {
                    try {
                        HashMap arg0 = (HashMap) getData();
                        if ("true".equalsIgnoreCase((String) arg0.get("started"))) {
                            String url = (String) arg0.get("url");
                            showWifiUploadPopup(url);
                        } else {
                            ToastUtil.show(getContext(), "WIFI服务启动失败");
                            setMaskVisible(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (event.getWhat() == SettingService.EVENT_SHELF_REFRESH) {
            // Data "true" comes from sendWifiUploadEvent(true) and returns to the root shelf; any
            // other value reloads the current group.
            final String flag = (String) event.getData();
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    boolean openCheck = "true".equals(flag);
                    navigateBack(openCheck);
                }
            });
        } else if (event.getWhat() == SettingService.EVENT_LAST_READ_CHANGED) {
            // Sent by markBookOpened when the last-read book changes. It reloads the current group
            // without a progress dialog so a recent-reading sort can move that book.
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    loadGroupWithFlag(currentGroup, false);
                }
            });
        } else if (event.getWhat() == SettingService.EVENT_OPEN_BAG_GROUP) {
            // Needs a non-empty extra holding "bag_id" and "bag_name". On success the returned
            // group is opened and loaded with force true, so it loads even while another load is
            // pending.
            HashMap<String, String> extra = event.getExtra();
            if (extra != null && extra.size() != 0) {
                String bagId = extra.get("bag_id");
                final String bagName = extra.get("bag_name");
                OpenBagGroupTask task = new OpenBagGroupTask(getActivity(), bagId, bagName) {
                    @Override
                    protected void onSuccess(BookGroup newBagGroup) throws Exception {
                        super.onSuccess(newBagGroup);
                        if (newBagGroup != null) {
                            ToastUtil.show(getContext(), bagName + "已打开");
                            openGroup(newBagGroup);
                            loadGroupData(newBagGroup, true, true);
                        }
                    }
                };
                task.execute();
            }
        } else if (event.getWhat() == SettingService.EVENT_UNREAD_MESSAGE) {
            Integer arg0 = (Integer) event.getData();
            // The event data is the unread count. Any value above 0 shows the red dot. The hint
            // animation plays at most once per needMessageAnim flag, which is cleared before
            // playing.
            final int size = arg0.intValue();
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    if (size > 0) {
                        readPointTip.setVisibility(View.VISIBLE);
                    } else {
                        readPointTip.setVisibility(View.GONE);
                    }
                    if (UserUtil.needMessageAnim()) {
                        UserUtil.setNeedMessageAnim(false);
                        AnimationUtil.playHint(messageCenterLayout);
                    }
                }
            });
        } else if (event.getWhat() == SettingService.EVENT_CANCEL_OPEN_ANIM) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    if (openAnimator != null) {
                        openAnimator.cancel();
                    }
                }
            });
        } else if (event.getWhat() == SettingService.EVENT_RELOAD_UPDATE_FLAGS) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    // The flag is reset first because loadUpdateFlags skips while it is true, and
                    // every finished update task leaves it true.
                    isUpdateLoading.set(false);
                    loadUpdateFlags();
                }
            });
        }
    }

    /**
     * When b is true, leaves edit mode and returns to the root. Inside a group, showRootGroup
     * already starts a root load that sets pendingRefresh, so the following loadGroup(rootGroup)
     * is skipped; at the root only that second call loads. When b is false, the current group
     * reloads without a progress dialog.
     */
    private void navigateBack(boolean b) {
        try {
            if (isEditMode) {
                exitEditMode();
            }
            if (b) {
                if (currentGroup.getGroupId() != rootGroup.getGroupId()) {
                    showRootGroup();
                }
                loadGroup(rootGroup);
            } else {
                loadGroupWithFlag(currentGroup, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (parent == groupListView) {
            List<String> bookIDs = new ArrayList<String>();
            BookGroup group = (BookGroup) groupAdapter.getItem(position).getData();
            for (ItemHolder h : bookAdapter.getItems()) {
                if (h.getEntity() instanceof Book && ((ShelfItemState) h.getState()).isChecked()) {
                    Book book = (Book) h.getEntity();
                    book.setGroupId(group.getGroupId());
                    bookIDs.add(book.getBookID());
                }
            }
            if (bookIDs.size() == 0) {
                ToastUtil.show(getActivity(), "请先选择书籍");
                return;
            }
            dismissPopupWindow();
            if (group.getGroupId() == -1) {
                // 新分组
                showGroupNameDialog(null, bookIDs);

            } else {
                // 移到其它分组
                moveBooksToGroup(bookIDs, group.getGroupId());
            }
        }
    }

    /**
     * The format is checked after "" + and trim, so a null format becomes "null" and counts as
     * non-H5. On Wi-Fi the reader opens directly; on mobile data a confirm dialog comes first.
     * With neither network type the reader still opens, but the read is reported only for H5. Only
     * H5 books are marked as last read here, and non-H5 readers receive clickedPosition.
     */
    private void openCartoonBook(final Book book) {
        final boolean isH5 = "h5".equalsIgnoreCase(("" + book.getBookFormat()).trim());
        if (NetworkUtil.isWifi(getActivity())) {
            if (isH5) {
                markBookOpened(book.getBookID());
                this.startActivity(CartoonReadingH5Activity.createIntent(this.getActivity(), book));
            } else {
                this.startActivity(CartoonReadingActivity.createIntentAtIndex(this.getActivity(), book, clickedPosition));
            }
            reportCartoonRead();
        } else if (NetworkUtil.isGPRS(getActivity())) {
            SupperActivity.showConfirmDialog(getActivity(), "温馨提示", "您当前正在使用数据流量，请确认是否继续阅读？",
                    null, new ProxyOnClickListener.DialogCallBack() {
                        @Override
                        public void onOK(Bundle desBundle) {
                            if (isH5) {
                                markBookOpened(book.getBookID());
                                BookShelfFragment.this.startActivity(CartoonReadingH5Activity.createIntent(BookShelfFragment.this.getActivity(), book));
                            } else {
                                BookShelfFragment.this.startActivity(CartoonReadingActivity.createIntentAtIndex(BookShelfFragment.this.getActivity(), book, clickedPosition));
                            }

                            reportCartoonRead();
                        }

                        @Override
                        public void onCancel(Bundle desBundle) {
                        }
                    }, "取消阅读", "继续阅读");
        } else {
            if (isH5) {
                markBookOpened(book.getBookID());
                this.startActivity(CartoonReadingH5Activity.createIntent(this.getActivity(), book));
                reportCartoonRead();
            } else {
                this.startActivity(CartoonReadingActivity.createIntentAtIndex(this.getActivity(), book, clickedPosition));
            }
        }
    }

    private void reportCartoonRead() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Cartoon_Read", "书架");
        AnalyticsUtil.onEventMap(this.getActivity(), "Cartoon_Read", map);
    }

    /**
     * Hides the soft keyboard for the search box's edit text when keyboardVisible is true or
     * scrollDistance is above 100. Any failure is only printed.
     */
    private void hideKeyboard() {
        try {
            if (keyboardVisible || scrollDistance > 100) {
                KeyBoardManager.getInstance(searchLayout.getContext()).hideSoftInputFromView(searchLayout.getEt());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens a tapped book. Books without an ID are ignored, and a first read of a book from source
     * "7" (no read record yet) logs an analytics event. H5 books go to openCartoonBook and cartoon
     * books to BookDetailsActivity.startReadingBook. PDF books open directly, or show the details
     * page when a downloaded book's file is missing. Other books animate when rootContent is set,
     * after LoadReaderBgTask has picked the reader background.
     */
    private void openBook(final Book book, final View anchorView) {
        if (book == null)
            return;
        if (StringUtil.isEmpty(book.getBookID())) {
            return;
        }
        String fromSource = book.getFromSource();
        if (StringUtil.isNotEmpty(fromSource)) {
            if ("7".equals(fromSource.trim())) {
                if (ReadProgressManager.getReadRecord(book.getBookID()) == null) {
                    AnalyticsUtil.logEventValue("Shelf_Inside_Book_Read", book.getBookTitle());
                }
            }
        }
        if ("H5".equalsIgnoreCase(book.getBookFormat())) {
            openCartoonBook(book);
        } else if (book.isCartoonBook()) {
            markBookOpened(book.getBookID());
            BookDetailsActivity.startReadingBook(getActivity(), book);
        } else {
            try {
                hideKeyboard();
            } catch (Exception e) {
                e.printStackTrace();
            }
            final String bookId = book.getBookID();
            final Book.BookType bookType = book.getBookType();
            if (bookType == Book.BookType.PDF || bookType == Book.BookType.PDFV2) {
                // With sort type 4 ("recent reading" in updateSortLabel), the index becomes the
                // group count, or -1 when groupList is null. The book's position after the groups
                // replaces the tapped row index.
                if (UserUtil.getSortType() == 4) {
                    clickedPosition = (groupList != null ? groupList.size() : -1);
                }
                if (book.isDownloadBook() && !IOUtil.fileExist(PathUtil.getBookFilePath(book))) {
                    startActivity(BookDetailsActivity.buildIntentWithTitle(SupperApplication.getInstance(), book.getBookID(), book.getBookTitle(), BookShelfFragment.class.getSimpleName() + "_a"));
                } else {
                    BookDetailsActivity.openBook(book, getActivity(), book.getBookSF());
                    markBookOpened(bookId);
                }

            } else {
                if (rootContent == null) {
                    BookDetailsActivity.openBook(book, getActivity(), book.getBookSF());
                    markBookOpened(bookId);
                } else {
                    LoadReaderBgTask task = new LoadReaderBgTask(getActivity()) {
                        @Override
                        protected void onFinally() throws RuntimeException {
                            super.onFinally();
                            // 执行动画
                            startOpenAnimation(anchorView, bookId, getBgResId(), book);
                        }

                    };
                    task.execute();
                }
            }
        }
    }

    /**
     * Runs the animator, which reports through its return value. Negative results clear
     * isOpeningBook; -2 also opens the reader and marks the book at once. If open() throws, the
     * book opens through BookDetailsActivity instead. On a normal finish, the callback opens the
     * reader and marks the book. With sort type 4 it also scrolls to the last group row, counting
     * header views, and stores the group count in clickedPosition.
     */
    private void startOpenAnimation(View anchorView, final String bookId, int bgResId, final Book book) {
        int result;
        try {
            isOpeningBook = true;
            result = openAnimator.open(getActivity(), rootContent, anchorView, bookId, bgResId, new BookOpenAnimator.OpenCallback() {
                @Override
                public void onOpenFinished() {
                    openBookReader(book, (MainActivity) getActivity(), -1);
                    markBookOpened(bookId);
                    if (UserUtil.getSortType() == 4) {
                        int totalGroupCount = groupList != null ? groupList.size() : -1;
                        if (totalGroupCount >= 0 && groupList != null && groupList.size() > 0) {
                            bookListView.scrollToPosition(groupList.size() - 1 + bookListView.getHeaderViewsCount());
                        }
                        clickedPosition = totalGroupCount;
                    }
                    isOpeningBook = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            BookDetailsActivity.openBook(book, getActivity(), book.getBookSF());
            markBookOpened(bookId);
            isOpeningBook = false;
            result = -1;
        }
        if (result < 0) {
            isOpeningBook = false;
            if (result == -2) {
                openBookReader(book, (MainActivity) getActivity(), -1);
                markBookOpened(bookId);
            }
        }
    }

    /**
     * marked a book had been opened
     *
     * @param bookId
     */
    private static void markBookOpened(String bookId) {
        // Stores the book as last read and sends EVENT_LAST_READ_CHANGED only when the ID really
        // changed, ignoring case, which leads to a shelf reload. Opening the same book twice in a
        // row triggers no reload the second time.
        String lastReadId = UserUtil.getLastReadBookId();
        UserUtil.setLastReadBookId(bookId);
        if(!lastReadId.equalsIgnoreCase(bookId)){
            sendShelfChangedEvent();
        }
    }

    /***
     * 发送更新读书进度事件
     */
    public static void sendBookIndexEvent(String bookId, int index,
                                          MessageSendListener ms) {
        // Builds EVENT_SORT_SHELF with "book_index" and "book_id" extras; executeEvent ignores
        // these extras for this event and re-sorts the whole shelf through reloadSortedBooks.
        BaseEvent eventObj = new BaseEvent(
                BookShelfFragment.findLocation(BookShelfFragment.class),
                SettingService.EVENT_SORT_SHELF);
        HashMap<String, String> extra = new HashMap<String, String>();
        extra.put("book_index", "" + index);
        extra.put("book_id", bookId);
        eventObj.setExtra(extra);
        ms.sendEvent(eventObj);
    }

    public static void sendBookItemChangedEvent(String bookId,
                                                MessageSendListener ms, int index) {
        // The "book_index" extra is read by executeEvent as the adapter position to redraw.
        // "book_id" is not read by that handler.
        BaseEvent eventObj = new BaseEvent(
                BookShelfFragment.findLocation(BookShelfFragment.class),
                SettingService.EVENT_BOOK_ITEM_CHANGED);
        HashMap<String, String> extra = new HashMap<String, String>();
        extra.put("book_index", "" + index);
        extra.put("book_id", bookId);
        eventObj.setExtra(extra);
        ms.sendEvent(eventObj);
    }

    public static void sendRefreshEvent() {
        // Same event as sendReloadEvent; both make executeEvent call loadGroup(currentGroup).
        BaseEvent eventObj = new BaseEvent(
                findLocation(BookShelfFragment.class), SettingService.EVENT_RELOAD_SHELF);
        SupperApplication.getDefaultMessageSender().sendEvent(eventObj);
    }

    public static void sendReloadEvent() {
        BaseEvent eventObj = new BaseEvent(
                findLocation(BookShelfFragment.class), SettingService.EVENT_RELOAD_SHELF);
        SupperApplication.getDefaultMessageSender().sendEvent(eventObj);
    }

    public static void sendUpdateFlagEvent() {
        // Leads executeEvent to reset isUpdateLoading and rerun loadUpdateFlags.
        BaseEvent eventObj = new BaseEvent(
                findLocation(BookShelfFragment.class), SettingService.EVENT_RELOAD_UPDATE_FLAGS);
        SupperApplication.getDefaultMessageSender().sendEvent(eventObj);
    }

    public static void sendWifiUploadEvent(boolean checkAll) {
        // The flag travels as the string "true" or "false". executeEvent passes it to
        // navigateBack, where "true" returns to the root shelf.
        BaseEvent eventObj = new BaseEvent(
                SupperActivity.findLocation(BookShelfFragment.class),
                SettingService.EVENT_SHELF_REFRESH);
        eventObj.setData(checkAll ? "true" : "false");
        BaseApplication.getDefaultMessageSender().sendEvent(eventObj);
    }

    private static void sendShelfChangedEvent() {
        BaseEvent eventObj = new BaseEvent(
                SupperActivity.findLocation(BookShelfFragment.class),
                SettingService.EVENT_LAST_READ_CHANGED);
        BaseApplication.getDefaultMessageSender().sendEvent(eventObj);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.popup_book_sort_tv_sort_import_book) {
            showAddPopup();
        } else if (v == sortNameView) {
            // Cycles sort types 4 → 1 → 3 → 4; any other stored value, such as 2, goes to 4. From
            // 1 the next type is 3, and the true flag makes sortBooks store it with
            // UserUtil.setSortType.
            int sortType = UserUtil.getSortType();
            SparseArray<Integer> rule = new SparseArray<Integer>();
            rule.put(4, 1);
            rule.put(1, 3);
            rule.put(3, 4);
            int nextSortType = rule.get(sortType, 4);
            sortBooks(nextSortType, true, sortKeyword);
        } else if (v == userIconView || v == messageCenterLayout) {
            // The menu opens only when the host is a MainActivity, and the keyboard is hidden
            // afterwards in either case.
            FragmentActivity mainAc = getActivity();
            if (mainAc instanceof MainActivity) {
                ((MainActivity) mainAc).openMenu();
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Person_PV", "Bookshelf");
                AnalyticsUtil.onEventMap(getActivity(), "Person_PV", map);
            }
            hideKeyboard();
        } else if (v == softSearchIcon) {
            Intent intent = BookSearchActivity.createIntentForBookShelf(getActivity(), true);
            startActivity(intent);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Search_PV", "Shelf");
            AnalyticsUtil.onEventMap(getActivity(), "Search_PV", map);
        } else if (v == popupMask) {
            // A mask tap hides the mask only when no popup is showing; a showing popup hides the
            // mask from its own dismiss listener.
            if (popupWindow == null || (!popupWindow.isShowing())) {
                setMaskVisible(false);
            }
        } else if (v.getId() == R.id.popup_book_sort_tv_sort_edit_book_shelf) {
            // 高级操作
            dismissPopupWindow();
            enterEditMode();
            AnalyticsUtil.onEvent(getActivity(), "Shelf_Menu_Edit");
        } else if (v == selectAllButton) {
            // 全选(全不选)
            String selectText = selectAllButton.getText().toString();
            // Flips the button between "全选" (select all) and "取消" and checks or unchecks every
            // book except the placeholder tile. Groups are left as they are and counted only if
            // already checked, and recommendation entries are skipped. The count labels the delete
            // button, and notifyDataChanged then recounts it through updateEditButtons.
            boolean tag = false;
            if ("全选".equals(selectText)) {
                selectAllButton.setText("取消");
                tag = true;
            } else {
                selectAllButton.setText("全选");
                tag = false;
            }
            int checkedItemCount = 0;
            List<ItemHolder> list = bookAdapter.getItems();
            for (ItemHolder itemHolder : list) {
                ShelfItemState element = (ShelfItemState) itemHolder.getState();
                if (itemHolder.getEntity() instanceof Book) {
                    if (defaultBookId.equals(((Book) itemHolder.getEntity()).getBookID())) {
                        element.setChecked(false);
                    } else {
                        element.setChecked(tag);
                        if (tag) {
                            checkedItemCount++;
                        }
                    }
                } else if (itemHolder.getEntity() instanceof BookGroup) {
                    if (itemHolder.getState() != null && element.isChecked()) {
                        checkedItemCount++;
                    }
                }
            }
            if (checkedItemCount > 0) {
                deleteButton.setText("删除  (" + checkedItemCount + ")");
            } else {
                deleteButton.setText("删除");
            }
            notifyDataChanged("tvSelectAll");

        } else if (v == finishedButton) {
            exitEditMode();
        } else if (v == deleteButton) {
            deleteSelected();
        } else if (v == moveButton) {
            // Only books can be moved; checked groups and recommendation entries are ignored here.
            List<String> bookIDs = new ArrayList<String>();
            for (ItemHolder h : bookAdapter.getItems()) {
                if (h.getEntity() instanceof Book && ((ShelfItemState) h.getState()).isChecked()) {
                    Book book = (Book) h.getEntity();
                    bookIDs.add(book.getBookID());
                }
            }
            if (bookIDs.size() == 0) {
                ToastUtil.show(getActivity(), "请先选择书籍");
                return;
            }
            showMoveGroupDialog(bookIDs);
        } else if (v == sortListIcon) {
            rotateSortIconOpen();
            showSortPopup();
            AnalyticsUtil.onEvent(getActivity(), "Shelf_Menu");
        } else if (v.getId() == R.id.popup_book_shelf_add_import_local) {
            // 本地导入
            dismissPopupWindow();
            // Files browsed from here are imported into the group shown right now.
            startActivity(FileBrowserActivity.createIntent(getActivity(), this.currentGroup.getGroupId()));
        } else if (v.getId() == R.id.popup_book_shelf_add_import_from_yun) {
            Intent intent = UserCloudBookShelfCategoryActivity.createIntent((Context) getActivity());
            startActivity(intent);
        } else if (v.getId() == R.id.popup_book_shelf_add_download_more) {
            // 去找书
            dismissPopupWindow();
            MainActivity mainAc = (MainActivity) getActivity();
            mainAc.selectTab(1);
        } else if (v.getId() == R.id.popup_book_shelf_add_wifi_upload_2) {
            // The popup's dismiss listener is removed before dismissing so the mask stays visible
            // while the upload service starts. The later EVENT_WIFI_SERVICE_STATE shows the upload
            // popup or hides the mask. Without Wi-Fi the cable upload popup appears instead.
            if (NetworkUtil.isWifi(getActivity())) {
                if (popupWindow != null) {
                    popupWindow.setOnDismissListener(null);
                }
                WifiUploadService.startUpload(this, getActivity());
                dismissPopupWindow();
            } else {
                showDataLinePopup();
            }
            AnalyticsUtil.onEvent(getActivity(), "Shelf_Menu_Wifi");
        } else if (v.getId() == R.id.popup_upload_wifi_btn_cancel) {
            // WiFi传书弹窗关闭按钮
            dismissPopupWindow();
            WifiUploadService.stopUpload(getActivity());
        } else if (v == backIcon) {
            // 后退按钮
            showRootGroup();
        } else if (v.getId() == R.id.popup_upload_data_line_btn_cancel) {
            dismissPopupWindow();
        } else if (v.getId() == R.id.popup_upload_data_line) {
            // 数据线传输
            dismissPopupWindow();
            startActivity(DataLineUploadActivity.createBookImportIntent(this.getActivity()));
        } else if (v == adBannerClose) {
            // Removes the banner header and stores the closed state through
            // UserUtil.closeShelfBanner.
            bookListView.removeHeaderView(adBannerView);
            UserUtil.closeShelfBanner();
            AnalyticsUtil.logEvent("Shelf_Banner_Close");
        } else if (v == adBannerView) {
            if (this.bannerItem != null) {
                LandUtil.dispatchLand(getActivity(), bannerItem.getLand().setSf(SF.create("004")));
                AnalyticsUtil.logEventValue("Shelf_Banner_Click", bannerItem.getTitle());
            }
        } else if (v == signEntry) {
            AnalyticsUtil.logEvent("Shelf_Sign_Click");
            startActivity(SignDetailActivity.createIntent((Context) getActivity()));
        }
    }

    /**
     * Switches the title and header icons to root first, then loads the root books.
     */
    private void showRootGroup() {
        openGroup(rootGroup);
        showRootShelf();
    }

    /***
     * 重排书架
     */
    private void reloadSortedBooks() {
        // Runs ReadProgressManager behind an empty progress dialog, then re-sorts with the stored
        // sort type. When sortBooks returns false (fragment destroyed or no list loaded yet), no
        // SortBookTask will close the dialog, so it is closed here.
        ReadProgressManager task = new ReadProgressManager(getActivity()) {
            @Override
            protected void onPreExecute() throws Exception {

                showProgressDialog("");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                int sortType = UserUtil.getSortType();
                boolean flag = sortBooks(sortType, false, sortKeyword);
                if (!flag) {
                    closeProgressDialog();
                }
            }
        };
        task.execute();
    }

    /***
     * 打开分组,或根目录书架
     *
     */
    private void openGroup(BookGroup _group) {
        // Only updates currentGroup and the header, without loading. Root is detected by comparing
        // with createRootGroup's ID 0: the back icon shows inside a group and the message center
        // at the root.
        currentGroup = _group.cloneSlef();
        topTitle.setText(_group.getGroupName());
        if (_group.getGroupId() == createRootGroup().getGroupId()) {
            backIcon.setVisibility(View.GONE);
            messageCenterLayout.setVisibility(View.VISIBLE);
        } else {
            backIcon.setVisibility(View.VISIBLE);
            messageCenterLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Flips isEditMode at once, so code running during the header animation already sees the new
     * mode. The animation callback fixes the final visibility and redraws the list. The main tab
     * bar is hidden while editing, and the sort label is refreshed only on entry because it is
     * written only in edit mode.
     */
    private void toggleEditMode() {
        selectAllButton.setText("全选");
        if (!isEditMode) {
            isEditMode = true;
            bottomLayoutEdit.setVisibility(View.VISIBLE);
            ViewSwitchAnimator.switchIn(topLayoutNormal,
                    topLayoutEdit, new AnimationCallback() {
                        @Override
                        public void onFinished() {
                            topLayoutNormal.setVisibility(View.GONE);
                            topLayoutNormal.clearAnimation();
                            topLayoutEdit.setVisibility(View.VISIBLE);
                            bottomLayoutEdit.setVisibility(View.VISIBLE);
                            topLayoutEdit.clearAnimation();
                            topLayoutM2.setVisibility(View.GONE);
                            topLayoutM1.setVisibility(View.GONE);
                            notifyDataChanged("procressEdit");
                        }
                    });
        } else {
            isEditMode = false;
            bottomLayoutEdit.setVisibility(View.GONE);
            ViewSwitchAnimator.switchOut(topLayoutEdit,
                    topLayoutNormal, new AnimationCallback() {
                        @Override
                        public void onFinished() {
                            selectAllButton.setText("全选");
                            finishedButton.setText("完成");
                            topLayoutNormal.setVisibility(View.VISIBLE);
                            topLayoutNormal.clearAnimation();
                            topLayoutEdit.setVisibility(View.GONE);
                            bottomLayoutEdit.setVisibility(View.GONE);
                            topLayoutEdit.clearAnimation();
                            topLayoutM2.setVisibility(View.GONE);
                            topLayoutM1.setVisibility(View.GONE);
                            notifyDataChanged("procressFinished");
                        }
                    });
        }
        deleteButton.setText("删除");
        if (getActivity() instanceof TabAcitivty) {
            TabAcitivty act = (TabAcitivty) getActivity();
            act.getmTabWidget().setVisibility(
                    isEditMode ? View.GONE : View.VISIBLE);
        }
        if (isEditMode) {
            updateSortLabel(UserUtil.getSortType());
        }
    }

    /**
     * 进入多选模式*
     */
    private void enterEditMode() {
        // Toggles first, then marks every existing row editable. Rows created later by renderShelf
        // take their editable state from isEditMode.
        toggleEditMode();
        for (ItemHolder h : bookAdapter.getItems()) {
            ((ShelfItemState) h.getState()).setEditable(true);
        }
    }

    /**
     * 取消多选模式
     */
    private void exitEditMode() {
        // Also clears every check, so the next edit session starts with nothing selected.
        toggleEditMode();
        for (ItemHolder h : bookAdapter.getItems()) {
            ShelfItemState v2 = (ShelfItemState) h.getState();
            v2.setEditable(false);
            v2.setChecked(false);
        }
    }

    /**
     * Redraws the whole list and then recounts the edit buttons; the from string only appears in
     * the log. Skipped when the adapter is gone.
     */
    private void notifyDataChanged(String from) {
        String str = DateUtil.formatDate(System.currentTimeMillis(),
                "yyyy-MM-dd HH:mm:ss");
        LogUtil.i(tag, "notifyChanged(),from=" + from + ",time=" + str);
        if (bookAdapter != null) {
            bookAdapter.notifyDataSetChanged();
            updateEditButtons();
        }
    }

    /**
     * 确认后删除所选分组、书籍和推荐项
     */
    private void confirmDelete(Activity activity, String title, String message,
                               final List<Integer> _groupIds, final List<String> _bookIds,
                               final List<String> recommendIds) {
        // After confirmation, only the first selected recommendation ID is passed to
        // onBookImported, which removes adapter position 0. It redraws at once only when no groups
        // or books are selected (size 0), since otherwise the delete task's reload redraws the
        // list. deleteItems always runs, with clearBookFile true.
        SupperActivity.showConfirmDialog(activity, title, message, null,
                new ProxyOnClickListener.DialogCallBack() {
                    @Override
                    public void onOK(Bundle desBundle) {
                        if (recommendIds != null && recommendIds.size() > 0) {
                            int size = 0;
                            if (_groupIds != null) {
                                size += _groupIds.size();
                            }
                            if (_bookIds != null) {
                                size += _bookIds.size();
                            }
                            onBookImported(recommendIds.get(0), size == 0);
                        }
                        deleteItems(_groupIds, _bookIds, true);
                    }

                    @Override
                    public void onCancel(Bundle desBundle) {

                    }
                });
    }

    /***
     * 移除书架顶部的推荐项
     * @param recommendId 推荐主键id
     * @param local 是否立即刷新列表
     */
    private void onBookImported(String recommendId, boolean local) {
        // Removes adapter position 0, so it relies on the recommendation being the top row. It
        // also resets LoadBookShelfTask's recommendation state and drops the ID from its list, so
        // later renders leave it out. local true redraws at once.
        bookAdapter.removeItem(0);
        if (local) {
            bookAdapter.notifyDataSetChanged();
        }
        LoadBookShelfTask.resetRecommendState();
        LoadBookShelfTask.removeRecommend(recommendId);
    }

    /**
     * Collects the checked and editable rows by entity type. Group names are joined with "、" and
     * the leading separator is dropped: groups A and B give "A、B". With nothing checked a toast
     * appears; otherwise the confirm message states the total count and warns that group contents
     * are deleted too.
     */
    private void deleteSelected() {
        ArrayList<ItemHolder> list = bookAdapter
                .getItems();
        final List<Integer> groupIds = new ArrayList<Integer>();
        final List<String> bookIds = new ArrayList<String>();
        final List<String> recommendIds = new ArrayList<String>();
        StringBuilder strName = new StringBuilder();
        for (ItemHolder h : list) {
            ShelfItemState v2 = (ShelfItemState) h.getState();

            if (v2.isEditable() && v2.isChecked()) {
                if (h.getEntity() instanceof BookGroup) {
                    BookGroup b = (BookGroup) h.getEntity();
                    strName.append("、").append(b.getGroupName());
                    groupIds.add(b.getGroupId());
                } else if (h.getEntity() instanceof Book) {
                    Book b = (Book) h.getEntity();
                    bookIds.add(b.getBookID());
                } else if (h.getEntity() instanceof BSRecommendInfo) {
                    BSRecommendInfo info = (BSRecommendInfo) h.getEntity();
                    recommendIds.add(info.getRecommendId());
                }
            }
        }
        if (strName.length() > 0) {
            strName.deleteCharAt(0);
        }
        if (groupIds.size() == 0 && bookIds.size() == 0 && recommendIds.size() == 0) { // 一本也没选
            ToastUtil.show(getActivity(), "请选择你要删除的项");
        } else {
            int bookCount = groupIds.size() + bookIds.size() + recommendIds.size();
            String message = "你确定要删除所选的" + bookCount
                    + "个项目吗?";
            if (groupIds.size() > 0) {
                message += "包括目录(" + strName.toString() + ")中的子项也会被删除。";
            }
            confirmDelete(getActivity(), "提示", message, groupIds, bookIds, recommendIds);
        }
    }

    /**
     * 新建或重命名分组
     *
     * @param groupId  分组ID,如果大于0,则为重命名,否则为新建
     */
    private void createOrRenameGroup(int groupId, String name, String tagId, List<String> bookIDs) {
        // Mode 1 creates a group, mode 2 renames one; only IDs above 0 rename and carry the tag
        // ID, so the -1 from the new-group dialog creates. The name is trimmed, and bookIDs, which
        // may be null, go to AddToShelfTask with the group. The current group reloads on success.
        int mode = 1;
        BookGroup group = new BookGroup(name.trim());
        if (groupId > 0) {
            mode = 2;
            group.setGroupId(groupId);
            group.setTagId(tagId);
        }
        AddToShelfTask task = new AddToShelfTask(getActivity(), group, mode, bookIDs) {
            @Override
            protected void onSuccess(Object t) throws Exception {
                loadGroup(currentGroup);
            }
        };
        task.execute();
    }

    private void deleteItems(List<Integer> _groupIds, List<String> _bookIds, boolean clearBookFile) {
        // Shows a progress dialog, reloads the current group on success and always closes the
        // dialog. clearBookFile is passed through to DeleteBookTask unchanged.
        DeleteBookTask task = new DeleteBookTask(getActivity(), _groupIds, _bookIds, clearBookFile) {
            @Override
            protected void onSuccess(Void t) throws Exception {
                loadGroup(currentGroup);
            }

            @Override
            protected void onPreExecute() throws Exception {
                showProgressDialog("正在删除...");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                closeProgressDialog();
            }
        };
        task.execute();
    }

    /**
     * 移动书籍到指定分组
     */
    private void moveBooksToGroup(List<String> bookIDs, int groupId) {
        // A null or non-positive result from MoveBookToGroupTask shows "移动失败！" (move failed) and
        // skips the reload; any positive result reloads the current group.
        MoveBookToGroupTask task = new MoveBookToGroupTask(getActivity(), bookIDs, groupId) {
            @Override
            protected void onSuccess(Integer t) throws Exception {
                if (t == null || t.intValue() <= 0) {
                    ToastUtil.show(BookShelfFragment.this.getActivity(), "移动失败！");
                } else {
                    loadGroup(currentGroup);
                }
            }

            @Override
            protected void onPreExecute() throws Exception {
                showProgressDialog("正在移动...");
            }

            @Override
            protected void onFinally() throws RuntimeException {

                closeProgressDialog();
            }

        };
        task.execute();
    }

    /**
     * New object on every call with ID 0, matching rootGroup's ID under a different name. It
     * serves both as the root entry in the move dialog and as the root test in openGroup.
     */
    private BookGroup createRootGroup() {
        BookGroup obj = new BookGroup("根目录");
        obj.setGroupId(0);
        return obj;
    }

    // 新目录
    private BookGroup createNewGroupEntry() {
        // ID -1 marks the "移到新目录" (move to new group) option; MoveGroupDialogListener and
        // onItemClick open the group name dialog for it.
        BookGroup obj = new BookGroup();
        obj.setGroupId(-1);
        obj.setGroupName("移到新目录");
        return obj;
    }

    /**
     * Shows the 130 dp sort menu below the top bar, right-aligned with the offset screenWidth −
     * width2: a 1080 px screen at density 3 gives 1080 − 390 = 690. Any open popup is dismissed
     * first, and its dismiss listener runs before the mask is shown again. Dismissing this menu
     * rotates the icon back and hides the mask.
     */
    private void showSortPopup() {
        initInflater();
        View contentView = inflater.inflate(R.layout.popup_book_sort,
                getPopupParent());
        int width2 = ScreenUtil.dip2px(getActivity(), 130);
        contentView
                .findViewById(R.id.popup_book_sort_tv_sort_edit_book_shelf)
                .setOnClickListener(this);
        contentView.findViewById(
                R.id.popup_book_sort_tv_sort_import_book).setOnClickListener(
                this);
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        popupWindow = new PopupWindow(contentView, width2,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });

        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimation_alpha);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rotateSortIconClose();
                setMaskVisible(false);
            }
        });
        int width = SupperApplication.getScreenWidth();
        popupWindow.showAsDropDown(this.topLayoutAll, width - width2, 0);
        setMaskVisible(true);
    }

    /**
     * A null or empty keyword becomes "". Nothing happens before the current list has loaded or
     * when the keyword is unchanged. A longer keyword is also skipped while the adapter shows no
     * items, and then lastKeyword keeps its old value. Results are kept in filteredBooks and drawn
     * by renderShelf, without reloading update flags.
     */
    private void filterBooks(String keyword) {
        String _k = keyword;
        LogUtil.e(tag, "keyword=" + keyword);
        if (StringUtil.isEmpty(_k)) {
            _k = "";
        }
        List<Book> _books = null;
        if (currentGroup.getGroupId() == rootGroup.getGroupId()) {
            _books = rootBooks;
        } else {
            _books = groupBooks;
        }
        if (_books == null) {
            return;
        }
        if (_k.equals(lastKeyword)) {
            return;
        } else {
            if (_k.length() > lastKeyword.length()
                    && bookAdapter != null
                    && bookAdapter.getItemCount() == 0) {
                return;
            }
        }
        lastKeyword = _k;
        int sortType = UserUtil.getSortType();
        if (!isFiltering) {
            isFiltering = true;
            try {
                SortBookTask task = new SortBookTask(getActivity(), _books, sortType, _k) {
                    @Override
                    protected void onSuccess(List<Book> t) throws Exception {
                        super.onSuccess(t);
                        filteredBooks = t;
                        renderShelf(t);
                    }

                    @Override
                    protected void onFinally() throws RuntimeException {
                        super.onFinally();
                        isFiltering = false;
                    }
                };
                task.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the label only in edit mode: 4 "最近阅读" (recent reading), 1 "书名排序" (by title), 3 "最近下载"
     * (recent download), 2 "作者排序" (by author). Any other value clears the text.
     */
    private void updateSortLabel(int sortType) {
        if (isEditMode) {
            String sortName = "";
            if (sortType == 4) {
                sortName = "最近阅读";
            } else if (sortType == 1) {
                sortName = "书名排序";
            } else if (sortType == 3) {
                sortName = "最近下载";
            } else if (sortType == 2) {
                sortName = "作者排序";
            }
            sortNameView.setText(sortName);
        }
    }

    /**
     * 排序*
     */
    private boolean sortBooks(int sortType, boolean showToast, String _keyword) {
        // Returns true only when a SortBookTask was started, and false when the fragment is
        // destroyed or the current list is not loaded. showToast true stores the sort type as the
        // user's choice. More than 200 books show a progress dialog. onFinally clears
        // pendingRefresh and closes the dialog, which ends the load cycle started by
        // loadGroupData.
        LogUtil.i(tag, "sortBookList(),sortMethod="
                + sortType);
        if (destroyed) {
            return false;
        }
        if (showToast) {
            UserUtil.setSortType(sortType);
        }
        List<Book> _books = null;
        if (currentGroup.getGroupId() == rootGroup.getGroupId()) {
            _books = rootBooks;
        } else {
            _books = groupBooks;
        }
        if (_books == null) {
            return false;
        }
        updateSortLabel(sortType);
        SortBookTask sortAsyncTask = new SortBookTask(getActivity(), _books, sortType, _keyword) {
            @Override
            protected void onSuccess(List<Book> t) throws Exception {
                super.onSuccess(t);
                renderShelf(t);
                loadUpdateFlags();
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                if (getBooks() != null
                        && getBooks().size() > 200) {
                    showProgressDialog("");
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                pendingRefresh = false;
                closeProgressDialog();
            }

        };
        sortAsyncTask.execute();
        return true;
    }

    /**
     * 绘制书架
     *
     * @param list
     */
    private void renderShelf(List<Book> list) {
        // Rebuilds every row in a fixed order: recommendations, then groups, then books, with the
        // first two only at the root. At the root with 2 recommendations, 3 groups and 10 books,
        // positions 0–1 are recommendations, 2–4 groups and 5–14 books. Each new row state takes
        // the current edit mode and starts unchecked, so earlier checks are lost.
        if (list == null) {
            list = new ArrayList<Book>();
        }
        bookAdapter.clearItems();
        List<BSRecommendInfo> recommendInfoList = LoadBookShelfTask.getRecommendList();
        if (recommendInfoList != null && recommendInfoList.size() > 0 && currentGroup != null && currentGroup.getGroupId() == rootGroup.getGroupId()) {
            for (BSRecommendInfo info : recommendInfoList) {
                bookAdapter.addItem(info, new ShelfItemState(isEditMode, false));
            }
            if(updateCheckCount.get()==0){
                AnalyticsUtil.logEvent("Shelf_Today_PV");
                updateCheckCount.incrementAndGet();
            }
        }
        if (currentGroup.getGroupId() == rootGroup.getGroupId() && groupList != null
                && groupList.size() > 0) {
            for (BookGroup group : groupList) {
                bookAdapter.addItem(group, new ShelfItemState(
                        isEditMode, false));
            }
        }
        for (Book book : list) {
            bookAdapter.addItem(book, new ShelfItemState(
                    isEditMode, false));
        }
        notifyDataChanged("sortBookList-");
    }

    /**
     * Bottom sheet at full width with four entries: local import, find more books, Wi-Fi upload
     * and cloud import. It replaces any open popup and hides the mask when dismissed.
     */
    private void showAddPopup() {
        initInflater();
        View contentView = inflater.inflate(R.layout.popup_book_shelf_add,
                getPopupParent());
        contentView.findViewById(
                R.id.popup_book_shelf_add_import_local).setOnClickListener(
                this);
        contentView.findViewById(
                R.id.popup_book_shelf_add_download_more).setOnClickListener(
                this);
        contentView.findViewById(R.id.popup_book_shelf_add_wifi_upload_2)
                .setOnClickListener(this);
        contentView.findViewById(
                R.id.popup_book_shelf_add_import_from_yun).setOnClickListener(
                this);
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });

        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setMaskVisible(false);
            }
        });
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        setMaskVisible(true);
    }

    /**
     * Acts only on a real visibility change, so repeated calls do not restart the fade animations.
     */
    private void setMaskVisible(boolean visible) {
        if (visible) {
            if (this.popupMask.getVisibility() != View.VISIBLE) {
                this.popupMask.setVisibility(View.VISIBLE);
                AnimationUtil.fadeIn(popupMask, null);
            }
        } else if (this.popupMask.getVisibility() != View.GONE) {
            this.popupMask.setVisibility(View.GONE);
            AnimationUtil.fadeOut(popupMask, null);
        }
    }

    /**
     * Shows the SSID and the upload address the service reported. The cancel button in it stops
     * the upload through onClick, and dismissing it hides the mask.
     */
    private void showWifiUploadPopup(String baseURL) {
        initInflater();
        View contentView = inflater.inflate(R.layout.popup_upload_wifi_new,
                getPopupParent());
        contentView.findViewById(R.id.popup_upload_wifi_btn_cancel).setOnClickListener(this);
        ((TextView) contentView.findViewById(R.id.popup_upload_wifi_tv_name)).setText(String.format("已连接WiFi:%s", getWifiSsid()));
        ((TextView) contentView.findViewById(R.id.popup_upload_wifi_type_tv_name)).setText("请确保手机与电脑在同一局域网下\n上传书籍过程中请勿关闭此页面");
        ((TextView) contentView.findViewById(R.id.popup_upload_wifi_tv_address)).setText(baseURL);
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });

        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setMaskVisible(false);
            }
        });
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        setMaskVisible(true);
    }



    /**
     * Offers cable transfer when Wi-Fi is not available. Unlike the other popups it never shows
     * the mask, and its dismiss listener calls dismissPopupWindow.
     */
    private void showDataLinePopup() {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_upload_data_line, null);
        contentView.findViewById(R.id.popup_upload_data_line_btn_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.popup_upload_data_line).setOnClickListener(this);
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });

        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissPopupWindow();
            }
        });
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Returns the SSID exactly as WifiManager reports it, or "" on any failure.
     */
    private String getWifiSsid() {
        String ssid = "";
        try {
            WifiManager mWifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
            ssid = mWifiManager.getConnectionInfo().getSSID();
        } catch (Exception e) {
            e.printStackTrace();
            ssid = "";
        }
        return ssid;
    }

    /**
     * Popup layouts are inflated without a parent, so their root layout_ attributes are not
     * applied and the PopupWindow sizes decide their width and height.
     */
    private ViewGroup getPopupParent() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).addKeyListener("0", this);
        playOpenAnimation();
        if (UserUtil.hasUnreadMessage()) {
            readPointTip.setVisibility(View.VISIBLE);
        } else {
            readPointTip.setVisibility(View.GONE);
        }
        loadUserAvatar(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MainActivity) getActivity()).removeKeyListener("0");
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent e) {
        if (keyCode == KeyEvent.KEYCODE_BACK && e.getRepeatCount() == 0) {
            if (isEditMode) {
                exitEditMode();
                return true;
            } else if (currentGroup.getGroupId() != rootGroup.getGroupId()) {
                showRootGroup();
                return true;
            }
        }
        return false;
    }

    /**
     * Handles the long-press menu for a group. groupIds holds just this group's ID for the delete
     * callbacks.
     */
    private class GroupActionListener implements DialogInterface.OnClickListener {
        private BookGroup g;
        List<Integer> groupIds = new ArrayList<Integer>();

        public GroupActionListener(BookGroup group) {
            this.g = group;
            groupIds.add(group.getGroupId());
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Indexes follow the menu built in onItemLongClick: 0 open, 1 delete the group but
            // keep its books, 2 delete the group with its books, 3 rename.
            if (which == 0) {
                // 进入分组,显示里面的书籍
                openGroup(g);
                loadGroup(g);
            } else if (which == 1) {
                // 删除分组不删除分组内容
                String title = "提示";
                String message = "确认要删除" + g.getGroupName()
                        + "这个分组吗？不包括该分组里面的书籍";
                showSimpleDialog(getActivity(), title, message, new DeleteGroupsCallback(groupIds, false));
            } else if (which == 2) {
                // 删除分组包括分组内容
                String title = "提示";
                String message = "确认要删除" + g.getGroupName()
                        + "这个分组吗？包括该分组里面的书籍";
                showSimpleDialog(getActivity(), title, message, new DeleteGroupsCallback(groupIds, true));
            } else if (which == 3) {
                // 重命名
                editGroup(g);
            }
        }
    }

    private void showSimpleDialog(Activity activity, String title,
                                  String message, ProxyOnClickListener.DialogCallBack dialogCallBack) {
        SupperActivity.showConfirmDialog(activity, title, message, null,
                dialogCallBack);
    }

    /**
     * Rename path of showGroupNameDialog; bookIDs is null so no books are moved.
     */
    private void editGroup(BookGroup group) {
        showGroupNameDialog(group, null);
    }

    /**
     * 显示新建或重命名对话框
     *
     * @param bg 如果是为null,则是新建分组,否则是重命名
     */
    private void showGroupNameDialog(BookGroup bg, final List<String> bookIDs) {
        // The bundle carries group_id, group_name and bag_id into the input dialog, and the
        // entered text comes back under "et_content". A new group (ID -1) with an empty name only
        // toasts a prompt. A rename with an empty name keeps the old name: renaming "A" with empty
        // input resubmits "A".
        final Bundle bundle = new Bundle();
        String title = "";
        String hint = "";
        String text = "";
        if (bg != null) {
            // 重命名
            bundle.putInt("group_id", bg.getGroupId());
            bundle.putString("group_name", bg.getGroupName());
            bundle.putString("bag_id", bg.getTagId());
            title = "重命名";
            text = bg.getGroupName();
        } else {
            // 新建
            hint = "请输入分组名称";
            bundle.putInt("group_id", -1);
            bundle.putString("group_name", "请输入分组名称");
            title = "新建分组";
        }
        SupperActivity.showInputDialog(getActivity(), title, hint, text, bundle,
                new ProxyOnClickListener.DialogCallBack() {
                    @Override
                    public void onOK(Bundle desBundle) {
                        String newGroupName = desBundle.getString("et_content");
                        int groupId = desBundle.getInt("group_id");
                        String tagId = desBundle.getString("bag_id");
                        String oldGroupName = desBundle.getString("group_name");
                        if (groupId == -1
                                && StringUtil.isEmpty(newGroupName)) {
                            ToastUtil.show(getActivity(), "请输入分组名称");
                        } else {
                            if (!StringUtil.isNotEmpty(newGroupName)) {
                                newGroupName = oldGroupName;
                            }
                            createOrRenameGroup(groupId, newGroupName, tagId,
                                    bookIDs);
                        }
                    }

                    @Override
                    public void onCancel(Bundle desBundle) {

                    }
                });
    }

    /**
     * Offers every group except the current one, then the root (only inside a group), then the
     * new-group entry. With groups A(1) and B(2) and A open, the items are B, 根目录 (root, ID 0) and
     * 移到新目录 (ID -1). The listener maps the tapped index back to this same list.
     */
    private void showMoveGroupDialog(List<String> bookIDs) {
        List<BookGroup> options = new ArrayList<BookGroup>();
        if (groupList != null && groupList.size() > 0) {
            for (BookGroup _group : groupList) {
                if (currentGroup.getGroupId() != _group.getGroupId()) {
                    options.add(_group);
                }
            }
        }
        if (currentGroup.getGroupId() != rootGroup.getGroupId()) {
            options.add(createRootGroup());
        }
        options.add(createNewGroupEntry());
        LightAlertDialog.Builder createDialog = LightAlertDialog.Builder
                .create(getActivity());
        createDialog.setTitle("请选择分组");
        String[] _strs = new String[options.size()];
        int i = 0;
        for (BookGroup _group : options) {
            _strs[i] = _group.getGroupName();
            i++;
        }
        createDialog.setItems(_strs, new MoveGroupDialogListener(
                bookIDs, options));
        createDialog.setNegativeButton("取消", null);
        createDialog.show();
    }

    private class MoveGroupDialogListener implements
            DialogInterface.OnClickListener {

        private List<BookGroup> groups = null;
        private List<String> bookIDs;

        public MoveGroupDialogListener(List<String> bookIDs, List<BookGroup> groups) {
            this.bookIDs = bookIDs;
            this.groups = groups;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is the index in the option list that built the dialog items, so
            // options.get(which) is the tapped entry.
            BookGroup group = groups.get(which);
            if (group.getGroupId() == -1) {
                // 新分组
                showGroupNameDialog(null, bookIDs);
            } else {
                moveBooksToGroup(bookIDs, group.getGroupId());
            }
        }

    }

    /**
     * Starts LoadBookUpdateFlagTask on a copy of rootBooks, unless isUpdateLoading is set. run()
     * replaces the static updateFlags map with the result. It then checks at most the first 12
     * books of the task's list with hasChapterUpdate, records the indexes that have updates and
     * passes whether any exist to setHasUpdate.
     */
    private void loadUpdateFlags() {
        if (!isUpdateLoading.get()) {
            final List<Integer> updateIndexList = new ArrayList<Integer>();
            new LoadBookUpdateFlagTask(getActivity(), new ArrayList<Book>(rootBooks)) {
                @Override
                protected void onSuccess(Map<String, BookUpdateFlag> booksUpdateFlagMap) throws Exception {
                }

                @Override
                protected Map<String, BookUpdateFlag> run() throws Exception {
                    Map<String, BookUpdateFlag> map = super.run();
                    updateFlags.clear();
                    if (map != null && map.size() != 0) {
                        updateFlags.putAll(map);
                        List<Book> list = getBooks();
                        if (list != null && list.size() > 0) {
                            int i = 0;
                            // 只检查前12本书
                            for (Book b : list) {
                                boolean has = hasChapterUpdate(b);
                                if (has) {
                                    updateIndexList.add(i);
                                }
                                i++;
                                if (i >= 12) {
                                    break;
                                }
                            }
                            setHasUpdate(updateIndexList.size() > 0);
                        }
                    }
                    return map;
                }

                @Override
                protected boolean isShowProgress() {
                    return false;
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    // Leaves the loading flag true, so no further update check starts until
                    // EVENT_RELOAD_UPDATE_FLAGS clears it.
                    isUpdateLoading.set(true);
                    String str = DateUtil.formatDate(
                            System.currentTimeMillis(),
                            "yyyy-MM-dd HH:mm:ss");
                    LogUtil.i(logTag, "notifyChanged(),from=loadUpdateFlagByOnLineBook,updateIndexList.size()=" + updateIndexList.size() + ",time=" + str);
                    if (updateIndexList.size() > 0) {
                        try {
                            // At the root, recommendations and groups come before the books, so
                            // they are skipped and at most 10 following rows are redrawn. With 2
                            // recommendations, 3 groups and 20 items, skipSize is 5 and 15 rows
                            // remain, capped at 10, so rows 5–14 redraw. Inside a group skipSize
                            // stays 0; a failure falls back to a full redraw.
                            int skipSize = 0;
                            if (currentGroup.getGroupId() == rootGroup.getGroupId()) {
                                if (hasRecommendAtTop()) {
                                    skipSize += LoadBookShelfTask.getRecommendCount();
                                }
                                if (groupList != null) {
                                    skipSize += groupList.size();
                                }
                            }
                            int allSize = bookAdapter.getItemCount()-skipSize;
                            allSize = allSize>=0?(allSize > 10 ? 10 : allSize):0;
                            bookAdapter.notifyItemRangeChanged(Math.max(0, skipSize), allSize);
                            updateEditButtons();
                        } catch (Exception e1) {
                            notifyDataChanged("loadUpdateFlagByOnLineBook");
                        }
                    }
                }
            }.execute();
        }
    }

    /**
     * True only for ONLINE books with write status 101 or 102 whose update flag has a chapter date
     * later than the local time. The local time is parsed from the online update time: all digits,
     * "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss" or a leading yyyy-MM-dd. If that gives no
     * positive value, download time minus the configured cache time is used, then
     * convertToLongByBookLastUpdateTime minus it. Local "1500" against chapter date 2000 gives
     * true.
     */
    public static boolean hasChapterUpdate(Book book) {
        boolean isUpdate = false;
        if (updateFlags == null || updateFlags.size() == 0) {
            return false;
        }
        if (book == null) {
            return false;
        }
        if (book.getBookType() != Book.BookType.ONLINE) {
            return false;
        }
        int status = book.getWritestatus();
        if (!(status == 101 || status == 102)) {
            return false;
        }
        String bookId = book.getBookID();
        BookUpdateFlag flag = updateFlags.get(bookId);
        if (flag != null) {
            // A parse exception leaves the value reached so far, and the comparison below still
            // runs with it.
            String localTime = book.getLastUpdateTimeForOnLine();

            long localTimeInLong = 0;
            try {
                if (StringUtil.isNotEmpty(localTime)) {
                    if (localTime.matches("\\d+")) {
                        localTimeInLong = Long.parseLong(localTime);
                    } else if (localTime
                            .matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
                        localTimeInLong = DateUtil.getMillonsByDateStr(
                                localTime, "yyyy-MM-dd HH:mm:ss");
                    } else if (localTime
                            .matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
                        localTimeInLong = DateUtil.getMillonsByDateStr(
                                localTime, "yyyy/MM/dd HH:mm:ss");
                    } else if (localTime.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
                        localTimeInLong = DateUtil.getMillonsByDateStr(localTime.substring(0, 10), "yyyy-MM-dd");
                    } else {
                        localTimeInLong = 0;
                    }
                } else {
                    localTimeInLong = 0;
                }
                UmengAllConfig config = null;
                if (localTimeInLong <= 0) {
                    if (book.getDownloadTime() > 0) {
                        config = UserUtil.getUmengConfig();
                        localTimeInLong = book.getDownloadTime()
                                - config.getBookCacheTime();
                    }
                }
                if (localTimeInLong <= 0) {
                    if (config == null) {
                        config = UserUtil.getUmengConfig();
                    }
                    localTimeInLong = book
                            .convertToLongByBookLastUpdateTime()
                            - config.getBookCacheTime();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // 章节更新
            isUpdate = flag.getChapterUpdateDate() > localTimeInLong;
        }
        return isUpdate;
    }

    /**
     * Same fallback chain as hasChapterUpdate, but only all-digit strings are parsed. A positive
     * result is formatted as "yyyy-MM-dd HH:mm:ss"; anything else is returned as the raw number,
     * such as "0" or a negative value.
     */
    private static String formatUpdateTime(Book b) {
        String localTime = b.getLastUpdateTimeForOnLine();
        long localTimeInLong = 0;
        try {
            if (StringUtil.isNotEmpty(localTime) && localTime.matches("\\d+")) {
                localTimeInLong = Long.parseLong(localTime);
            } else {
                localTimeInLong = 0;
            }
            UmengAllConfig config = null;
            if (localTimeInLong <= 0) {
                if (b.getDownloadTime() > 0) {
                    config = UserUtil.getUmengConfig();
                    localTimeInLong = b.getDownloadTime()
                            - config.getBookCacheTime();
                }
            }
            if (localTimeInLong <= 0) {
                if (config == null) {
                    config = UserUtil.getUmengConfig();
                }
                localTimeInLong = b.convertToLongByBookLastUpdateTime()
                        - config.getBookCacheTime();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        String localTimeStr = localTimeInLong > 0 ? DateUtil.formatDate(
                localTimeInLong, "yyyy-MM-dd HH:mm:ss") : (localTimeInLong + "");
        return localTimeStr;
    }

    /**
     * Compares the flag's full update date with convertToLongByBookLastUpdateTime directly, with
     * no cache-time offset. It uses the same ONLINE type and 101/102 status filter as
     * hasChapterUpdate.
     */
    public static boolean hasLastUpdate(Book book) {
        boolean isUpdate = false;
        if (updateFlags != null && updateFlags.size() != 0 && book.getBookType() == Book.BookType.ONLINE
                && (book.getWritestatus() == 101 || book.getWritestatus() == 102)) {
            String bookId = book.getBookID();
            BookUpdateFlag flag = updateFlags.get(bookId);
            if (flag != null) {
                long localTimeInLong = book.convertToLongByBookLastUpdateTime();
                // 全文更新
                isUpdate = flag.getLastUpdateDate() > localTimeInLong;
            }
        }
        return isUpdate;
    }

    /**
     * Returns 0 when the map is empty or has no flag for the ID.
     */
    public static long getChapterUpdateDate(String bookId) {
        long r = 0;
        if (updateFlags == null || updateFlags.size() == 0) {
            return r;
        }
        BookUpdateFlag flag = updateFlags.get(bookId);
        if (flag != null) {
            r = flag.getChapterUpdateDate();
        }
        return r;
    }

    @Override
    public void onFileUploaded(String fn, String path) {
        LogUtil.i(tag, "fn:" + fn + ",path:" + path);
        // 字体文件不作为书籍导入
        if (fn.toLowerCase().endsWith(".ttf") || fn.toLowerCase().endsWith(".otf") || fn.toLowerCase().endsWith(".ttc")) {
            return;
        }
        File file = new File(path);
        if (file.exists() && file.length() > 0) {
            List<File> files = new ArrayList<File>();
            files.add(file);
            ImportBookFileTask task = new ImportBookFileTask(getActivity(),
                    files, null) {
                @Override
                protected void onSuccess(Void t) throws Exception {
                    if (pendingRefresh) {
                        sendEmptyMessageDelayed(refreshMessageWhat, 2000);
                    } else {
                        updateSortLabel(UserUtil.getSortType());
                    }
                }
            };
            task.setFromWifi(true);
            task.execute();
        }
    }

    @Override
    public String getBookListJson() {
        String json = null;
        List<Map<String, String>> r = null;
        try {
            r = bookDao.getBookInfoList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (r != null && r.size() != 0) {
            json = GsonUtil.getGson().toJson(r);
        }
        return json;
    }

    @Override
    public void onDeleteBook(String book_id) {
        if (book_id.toLowerCase().endsWith(".ttf")
                || book_id.toLowerCase().endsWith(".otf")
                || book_id.toLowerCase().endsWith(".ttc")) {
            return;
        }
        Book book = null;
        try {
            book = bookDao.getBook(book_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != book) {
            List<String> bookIds = new ArrayList<String>();
            bookIds.add(book.getBookID());
            DeleteBookTask task = new DeleteBookTask(getActivity(), null, bookIds,
                    false) {
                @Override
                protected void onSuccess(Void t) throws Exception {
                    updateSortLabel(UserUtil.getSortType());
                }
            };
            task.execute();
        }
    }

    @Override
    public String getBookFilePath(String book_id) {
        if (book_id.toLowerCase().endsWith(".ttf")
                || book_id.toLowerCase().endsWith(".otf")
                || book_id.toLowerCase().endsWith(".ttc")) {
            return null;
        }
        Book book = null;
        try {
            book = bookDao.getBook(book_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != book) {
            String path = PathUtil.getBookFilePath(book);
            if (IOUtil.fileExist(path)) {
                return path;
            }
            String _path = book.getTmpImportFilePath();
            if (IOUtil.fileExist(_path)) {
                return _path;
            }
        }
        return null;
    }

    private void showRootShelf() {
        loadGroup(rootGroup);
    }

    private void showCurrentGroup() {
        loadGroup(currentGroup);
    }

    @Override
    public void onRefresh() {
    }

    View footerSpacer;

    /**
     * The spacer is created once and reused. The tab bar height is read on every call but applied
     * only when the view is created.
     */
    private void addFooterSpacer() {
        int fh = ((MainActivity) getActivity()).getTabBarHeight();
        if (footerSpacer == null) {
            footerSpacer = new View(getActivity());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, fh);
            footerSpacer.setLayoutParams(lp);
            footerSpacer.setBackgroundColor(android.graphics.Color.parseColor("#00000000"));
        }
        bookListView.addFooterView(footerSpacer);
    }

    private void removeFooterSpacer() {
        if (footerSpacer != null) {
            bookListView.removeFooterView(footerSpacer);
        }
        footerSpacer = null;
    }

    @Override
    public void onItemClick(FamiliarRecyclerView parent, View view, int position) {
        if (isOpeningBook || position < 0 || position >= bookAdapter.getItemCount()) {
            return;
        }
        clickedPosition = -1;
        if (isEditMode) {
            ItemHolder item = bookAdapter.getHolder(position);
            ShelfItemState elem = (ShelfItemState) item.getState();
            elem.setChecked(!elem.isChecked());
            bookAdapter.notifyItemChanged(position);
            updateEditButtons();
        } else {
            Book book = null;
            boolean b = true;
            Object obj = bookAdapter.getHolder(position).getEntity();
            if (obj instanceof BSRecommendInfo) {
                BSRecommendInfo t = (BSRecommendInfo) obj;
                if (t.getCallback() != null) {
                    try {
                        t.getCallback().onClick(t.getBd());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (t.getLand() != null) {
                    MsgLandModel m = t.getLand();
                    // Land type 28 gets the recommendation title as param1 and its own SF value
                    // before dispatch.
                    if (m.getLandType() == 28) {
                        m.setParam1(t.getTitle());
                        m.setSf(SF.create("005"));
                    }
                    AnalyticsUtil.logEvent("Shelf_Today_Click");
                    LandUtil.dispatchLand(getActivity(), m);
                }
            } else if (bookAdapter.getHolder(position).getEntity() instanceof Book) {
                book = (Book) bookAdapter.getHolder(position).getEntity();
            } else if (bookAdapter.getHolder(position).getEntity() instanceof BookGroup) {
                BookGroup group = (BookGroup) bookAdapter.getHolder(position).getEntity();
                openGroup(group);
                loadGroup(group);
                b = false;
            } else {
                b = false;
            }

            if (b && book != null) {
                if (defaultBookId.equals(book.getBookID())) {
                    hideKeyboard();
                    showAddPopup();
                } else {
                    clickedPosition = position;
                    openBook(book, view);
                }
            }
        }
    }


    @Override
    public boolean onItemLongClick(FamiliarRecyclerView parent, View view, int position) {
        if (isOpeningBook) {
            return false;
        }
        if (bookAdapter == null || bookAdapter.getItemCount() <= 0
                || (position < 0 || position >= bookAdapter.getItemCount())) {
            return false;
        }
        final LightAlertDialog.Builder builder = LightAlertDialog.Builder
                .create(this.getActivity());
        final Book book;
        ItemHolder holder = bookAdapter.getHolder(position);
        if (holder == null) {
            return false;
        }

        AdapterEntity e = (AdapterEntity) holder.getEntity();

        if (e == null) {
            return false;
        }
        if (e instanceof Book) {
            String[] items;
            book = (Book) e;
            if (book.getBookID().equals(defaultBookId)) {
                return true;
            }
            builder.setTitle(book.getBookTitle());
            if (book.isDownloadBook()) {
                if (book.isCartoonBook()) {
                    items = new String[]{"阅读", "查看详情", "删除此书", "移动至其它分组"};
                } else {
                    items = new String[]{"阅读", "查看详情", "删除此书", "移动至其它分组"};
                }
            } else {
                items = new String[]{"阅读", "删除此书", "移动至其它分组"};
            }
            builder.setItems(items, new BookActionListener(book, view));
        } else if (e instanceof BookGroup) {
            BookGroup g = (BookGroup) e;
            builder.setTitle(g.getGroupName());
            builder.setItems(new String[]{"打开", "删除此分组(不包括书籍)",
                    "删除此分组(包括书籍)", "重命名"}, new GroupActionListener(g));
        } else if (e instanceof BSRecommendInfo) {
            BSRecommendInfo info = (BSRecommendInfo) e;
            if (info.getCallback() != null) {
                return true;
            }
            builder.setItems(new String[]{"删除"}, new RecommendDeleteListener(holder));
        } else {
            return true;
        }
        builder.setNegativeButton("取消", null);
        builder.show();
        return true;
    }

    /**
     * Asks for confirmation, then passes the recommendation ID to onBookImported. That removes
     * adapter position 0 and drops the ID from LoadBookShelfTask's recommendations.
     */
    private class RecommendDeleteListener implements DialogInterface.OnClickListener {
        private ItemHolder item;

        public RecommendDeleteListener(ItemHolder item) {
            this.item = item;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            if (i == 0) {
                showSimpleDialog(getActivity(), "提示", "确认要删除吗？", new ProxyOnClickListener.DialogCallBack() {
                    @Override
                    public void onOK(Bundle desBundle) {
                        try {
                            BSRecommendInfo info = (BSRecommendInfo) RecommendDeleteListener.this.item.getEntity();
                            onBookImported(info.getRecommendId(), true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel(Bundle desBundle) {
                    }
                });
            }
        }
    }

    /**
     * which is read against the menu for the book's kind: for downloaded books 0 read, 1 details,
     * 2 delete, 3 move; for imported books 0 read, 1 delete, 2 move.
     */
    private class BookActionListener implements
            DialogInterface.OnClickListener {

        private Book book;
        View anchorView;

        public BookActionListener(Book book, View anchorView) {
            this.book = book;
            this.anchorView = anchorView;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (book.isDownloadBook()) { // 下载书籍
                if (which == 0) {// 阅读
                    openBook(book, anchorView);
                } else if (which == 1) {
                    if (book.isDownloadBook()) {
                        String bookID = book.getBookID();
                        if (!StringUtil.isEmpty(bookID)) {
                            // The from tag names this class with "_e_", the title, the type name
                            // and where the book came from, joined by underscores.
                            String _from = BookShelfFragment.class.getSimpleName() + "_e_" + book.getBookTitle() + "_" + book.getBookType().name() + "_" + book.getBookFrom();
                            startActivity(BookDetailsActivity.buildIntentWithTitle(getActivity(), bookID, book.getBookTitle(), _from));
                        }
                    } else {
                        LogUtil.d(tag, book.getBookTitle()
                                + " is imported book");
                    }
                } else if (which == 2) {// 删除此书
                    String title = "提示";
                    String message = "确认要删除" + book.getBookTitle() + "这本书吗？";
                    showSimpleDialog(getActivity(), title, message,
                            new DeleteBookCallback(book));
                } else if (which == 3) {// 移动至其它分组
                    List<String> bookIDs = new ArrayList<String>();
                    bookIDs.add(book.getBookID());
                    showMoveGroupDialog(bookIDs);
                }
            } else {
                if (which == 0) {// 阅读
                    openBook(book, anchorView);
                } else if (which == 1) {// 删除此书
                    String title = "提示";
                    String message = "确认要删除" + book.getBookTitle() + "这本书吗？";
                    showSimpleDialog(getActivity(), title, message,
                            new DeleteBookCallback(book));
                } else if (which == 2) {// 移动至其它分组
                    List<String> bookIDs = new ArrayList<String>();
                    bookIDs.add(book.getBookID());
                    showMoveGroupDialog(bookIDs);
                }
            }
        }
    }

    /**
     * Deletes just this book with clearBookFile false.
     */
    private class DeleteBookCallback implements ProxyOnClickListener.DialogCallBack {

        private Book book;

        public DeleteBookCallback(Book b) {
            this.book = b;
        }

        @Override
        public void onOK(Bundle desBundle) {
            List<String> bookIds = new ArrayList<String>();
            bookIds.add(book.getBookID());
            deleteItems(null, bookIds, false);
        }

        @Override
        public void onCancel(Bundle desBundle) {

        }
    }

    /**
     * includeBooks is passed as the clearBookFile argument of deleteItems, with no book IDs.
     */
    private class DeleteGroupsCallback implements ProxyOnClickListener.DialogCallBack {
        List<Integer> groupIds;
        boolean includeBooks;

        public DeleteGroupsCallback(List<Integer> groupIds, boolean includeBooks) {
            this.groupIds = groupIds;
            this.includeBooks = includeBooks;
        }

        @Override
        public void onOK(Bundle desBundle) {
            deleteItems(groupIds, null, includeBooks);
        }

        @Override
        public void onCancel(Bundle desBundle) {
        }
    }

    /**
     * Recounts checked rows among books (the placeholder is forced unchecked), groups and
     * recommendations. With none checked both buttons turn gray; otherwise delete turns red and
     * move blue, and delete shows the count: two books and one group give "删除  (3)". Does nothing
     * outside edit mode.
     */
    private void updateEditButtons() {
        if (isEditMode) {
            int checkedItem = 0;
            List<ItemHolder> holders = bookAdapter.getItems();
            for (ItemHolder h : holders) {
                ShelfItemState v2 = (ShelfItemState) h.getState();
                if (h.getEntity() instanceof Book) {
                    if (defaultBookId.equals(((Book) h.getEntity()).getBookID())) {
                        v2.setChecked(false);
                    } else {
                        if (h.getState() != null && v2.isChecked()) {
                            checkedItem++;
                        }
                    }
                } else if (h.getEntity() instanceof BookGroup) {
                    if (h.getState() != null && v2.isChecked()) {
                        checkedItem++;
                    }
                } else if (h.getEntity() instanceof BSRecommendInfo) {
                    if (h.getState() != null && v2.isChecked()) {
                        checkedItem++;
                    }
                }
            }
            if (checkedItem <= 0) {
                deleteButton.setTextColor(getResources().getColor(
                        R.color.col_919191));
                moveButton.setTextColor(getResources().getColor(
                        R.color.col_919191));
            } else {
                deleteButton.setTextColor(Color.parseColor("#ff5252"));
                moveButton.setTextColor(Color.parseColor("#529bff"));
            }
            if (checkedItem > 0) {
                deleteButton.setText("删除  (" + checkedItem + ")");
            } else {
                deleteButton.setText("删除");
            }
        }
    }

    /**
     * Loads with a progress dialog and without force, so the call is skipped while another load is
     * pending.
     */
    private void loadGroup(final BookGroup tg) {
        loadGroupData(tg, true, false);
    }

    private void loadGroupWithFlag(final BookGroup tg, boolean showProgress) {
        loadGroupData(tg, showProgress, false);
    }

    /**
     * @param force 为true时即使正在加载也重新加载
     */
    private void loadGroupData(final BookGroup tg, final boolean showProgress, boolean force) {
        if (force || !pendingRefresh) {
            pendingRefresh = true;
            LoadBookShelfTask task = new LoadBookShelfTask(getActivity(), tg) {
                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    if (BookShelfFragment.this.getActivity() instanceof MainActivity) {
                        MainActivity mainAc = (MainActivity) BookShelfFragment.this.getActivity();
                        // The progress dialog appears only while this shelf is the selected tab
                        // and the caller asked for it.
                        if (mainAc.getCurrentTabIndex() == 0 && showProgress) {
                            showProgressDialog("加载中...");
                        }
                    }
                }

                @Override
                protected void onSuccess(List<Book> t) throws Exception {
                    super.onSuccess(t);
                    if (getGroupList() != null) {
                        groupList = getGroupList();
                    }
                    if (!destroyed) {
                        if (t == null || t.size() == 0) {
                            t = new ArrayList<Book>();
                        }
                        openGroup(getGroup());
                        if (getGroup().getGroupId() == rootGroup.getGroupId()) {
                            rootBooks = t;
                        } else {
                            groupBooks = t;
                        }
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {

                    super.onFinally();
                    int mode = UserUtil.getSortType();
                    boolean flag = sortBooks(mode, false, sortKeyword);
                    if (!flag) {
                        pendingRefresh = false;
                        closeProgressDialog();
                    }
                }

            };
            task.execute();

        }
    }

    @Override
    public void onTabSelected(int tabIndex) {
        if (tabIndex == 0 && viewReady) {
            loadUserAvatar(null);
            try {
                MainActivity activity = (MainActivity) getActivity();
                boolean isLocked = activity != null && activity.isTabLocked();
                if (isLocked) {
                    activity.setTabLocked(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bookAdapter != null && MainActivity.getRestoreFlag() == 1) {
                MainActivity.markRestoreNeeded();
                navigateBack(true);
            }
        }
    }

    @Override
    public int getTabIndex() {
        return 0;
    }

    /**
     * Creates the group with mode 1 and no books, then imports the built-in books into it using
     * the ID of the group the task returns.
     */
    private void createGroup(String name) {
        final BookGroup bg = new BookGroup(name);
        AddToShelfTask task = new AddToShelfTask(getActivity(), bg, 1, null) {
            @Override
            protected void onSuccess(Object t) throws Exception {
                super.onSuccess(t);
                importBuiltInBooks(((BookGroup) t).getGroupId());
            }
        };
        task.execute();
    }

    /**
     * Applies the divider and sign-entry style only once the list view exists. refreshData also
     * redraws the adapter, which the theme-change event requests.
     */
    private void refreshListStyle(boolean refreshData) {
        if (bookListView != null) {
            if (ThemeUtil.getDividerType() > 0) {
                bookListView.setDividerHorizontal(getResources().getDrawable(R.drawable.ic_tabwidget_driver_grain));
            } else {
                bookListView.setDividerHorizontal(getResources().getDrawable(R.drawable.ic_tabwidget_driver_trans));
            }
            TextView signEntryLabel = (TextView) signEntry.getChildAt(0);
            applySortButtonStyle(signEntryLabel);
            if (refreshData && bookAdapter != null) {
                bookAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Runs after returning from a reader, and only when the animator's opened flag is set and
     * rootContent exists. With sort type 4 the target is the first book row: groups at the root
     * plus any top recommendations, so 3 groups and 2 recommendations give position 5. The row is
     * scrolled into view, and its cover's window location minus the status bar height becomes the
     * animator's target. The reader background then loads, and the animation resets in onFinally
     * in every case.
     */
    private void playOpenAnimation() {
        if (openAnimator == null || !openAnimator.getOpenedFlag().get()) {
            return;
        }
        if (rootContent == null) {
            return;
        }
        if (UserUtil.getSortType() == 4) {
            int position = 0;
            if (currentGroup.getGroupId() == rootGroup.getGroupId() && groupList != null) {
                position = groupList.size();
            }
            if (hasRecommendAtTop()) {
                position += LoadBookShelfTask.getRecommendCount();
            }
            if (position >= 0 && position <= bookAdapter.getItemCount() - 1) {
                View anchor = bookAdapter.getItemView(position);
                if (anchor != null) {
                    final ImageView ivBg = (ImageView) anchor.findViewById(R.id.item_book_shelf_iv);
                    if (ivBg != null) {
                        bookListView.scrollToPosition(position + bookListView.getHeaderViewsCount());
                        int[] location = new int[2];
                        int h2=ScreenUtil.getStatusBarHeightByContext(getActivity());
                        ivBg.getLocationInWindow(location);
                        location[1] -= h2;
                        if (openAnimator != null) {
                            openAnimator.setTargetLocation(location);
                        }
                    }
                }
            }
        }
        LoadReaderBgTask task = new LoadReaderBgTask(getActivity()) {
            @Override
            protected void onSuccess(Integer bgId) throws Exception {
                super.onSuccess(bgId);
                ImageView ivBgCover, ivCoverLoading;
                ivBgCover = openAnimator.getBgCoverView();
                ivCoverLoading = openAnimator.getLoadingView();
                TextView tvOpenBookLabel = openAnimator.getLabelView();
                // The "night" channel uses fixed dark colors and the night loading image; other
                // channels use the loaded background resource.
                boolean night = ChannelManager.getInstance().getCurrentName().equals("night");
                if (ivBgCover != null) {
                    if (night) {
                        ivBgCover.setBackgroundColor(getResources().getColor(R.color.col_101418));
                        tvOpenBookLabel.setTextColor(getResources().getColor(R.color.col_1c232c));
                        ivCoverLoading.setImageResource(R.drawable.book_read_loading_night);
                    } else {
                        ivBgCover.setBackgroundResource(bgId);
                        tvOpenBookLabel.setTextColor(Color.parseColor("#4D252728"));
                        ivCoverLoading.setImageResource(R.drawable.book_read_loading);
                    }
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                resetOpenAnimation();
            }

        };
        task.execute();
    }

    private void resetOpenAnimation() {
        if (openAnimator != null) {
            openAnimator.reset(new BookOpenAnimator.ResetCallback() {
                @Override
                public void onReset() {

                }
            });
        }
    }

    /**
     * Does nothing for a null book or activity, or a destroyed activity. PDF and PDFV2 downloads
     * whose file is missing go to the details page; otherwise they open in their PDF reader. EPUB,
     * TXT, ONLINE, EBK2 and UMD books open in BookReadingActivityNew through startTabActivity. A
     * book_index extra is added only for a non-negative index. Any other type shows a toast.
     */
    private static void openBookReader(Book book, MainActivity mainActivity,
                                       int clickedIndex) {
        if (book == null || mainActivity == null
                || mainActivity.isSelfDestoryed()) {
            return;
        }
        Book.BookType bookType = book.getBookType();
        String simpleName = BookShelfFragment.class.getSimpleName();
        if (bookType == Book.BookType.PDF) {
            if (book.isDownloadBook() && !IOUtil.fileExist(PathUtil.getBookFilePath(book))) {
                mainActivity.startActivity(BookDetailsActivity.buildIntentWithTitle(SupperApplication.getInstance(), book.getBookID(), book.getBookTitle(), simpleName + "_b"));
            } else {
                Intent intent = PDFBrowseActivity.createIntent(mainActivity, book);
                if (clickedIndex >= 0) {
                    intent.putExtra("book_index", clickedIndex);
                }
                mainActivity.startActivity(intent);
            }
        } else if (bookType == Book.BookType.PDFV2) {
            try {
                if (book.isDownloadBook() && !IOUtil.fileExist(PathUtil.getBookFilePath(book))) {
                    mainActivity.startActivity(BookDetailsActivity.buildIntentWithTitle(SupperApplication.getInstance(), book.getBookID(), book.getBookTitle(), simpleName + "_c"));
                } else {
                    PdfReaderUtil.openBook(mainActivity, book);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (bookType == Book.BookType.EPUB || bookType == Book.BookType.TXT
                || bookType == Book.BookType.ONLINE || bookType == Book.BookType.EBK2
                || bookType == Book.BookType.UMD) {
            File epub = null;
            // A downloaded EPUB missing from its normal path is looked for under external storage
            // "/AIReader/" with the file name from the book URL. A name not ending in ".ylepub"
            // returns without opening anything. A missing or empty file opens the details page; an
            // existing one continues to the reader.
            if (book.isDownloadBook() && book.getBookType() == Book.BookType.EPUB
                    && !IOUtil.fileExist(PathUtil.getBookFilePath(book))) {
                String defaultEpubDir = Environment
                        .getExternalStorageDirectory().getAbsolutePath()
                        + "/AIReader/";
                String epubPath = defaultEpubDir
                        + StringUtil.getFileName(book.getBookURL());
                epub = new File(epubPath);
                if (!epubPath.toLowerCase().endsWith(".ylepub")) {
                    return;
                } else {
                    if (!epub.exists() || epub.length() <= 0) {
                        mainActivity.startActivity(BookDetailsActivity.buildIntentWithTitle(SupperApplication.getInstance(), book.getBookID(), book.getBookTitle(), simpleName + "_d"));
                        return;
                    }
                }
            }
            Intent intent;
            intent = BookReadingActivityNew.newIntent(mainActivity,
                    book);
            if (clickedIndex >= 0) {
                intent.putExtra("book_index", clickedIndex);
            }
            SF sf = book.getBookSF();
            if (sf != null) {
                SupperActivity.putSfExtra(sf, intent);
            }
            mainActivity.startTabActivity(intent);

        } else {
            ToastUtil.show(mainActivity, bookType + "未知书籍类型");
        }
    }

    /**
     * Converts 52 dp once and caches it in a static field shared by all instances; 0 means not
     * computed yet.
     */
    private int getHeaderHeight() {
        if (headerHeight == 0) {
            headerHeight = ScreenUtil.dip2px(getActivity(), 52);
        }
        return headerHeight;
    }

    /**
     * Converts 50 dp once and caches it in a static field shared by all instances; 0 means not
     * computed yet.
     */
    private int getFooterHeight() {
        if (footerHeight == 0) {
            footerHeight = ScreenUtil.dip2px(getActivity(), 50);
        }
        return footerHeight;
    }

    // 缓存状态栏高度，避免重复计算
    private static int statusBarHeight = 0;
    private static int headerHeight = 0;
    private static int footerHeight = 0;

    /**
     * Reads the status bar height once and caches it in the shared static field, with 0 meaning
     * not read yet.
     */
    private int getStatusBarHeightCached() {
        if (statusBarHeight == 0) {
            statusBarHeight = ScreenUtil.getStatusBarHeight(getActivity());
        }
        return statusBarHeight;
    }

    /**
     * Turns the sort icon from 0° to 90° in 200 ms when the sort menu opens. rotateSortIconClose
     * turns it back from the sort popup's dismiss listener.
     */
    private void rotateSortIconOpen() {
        if (rotateOpenAnimator == null) {
            rotateOpenAnimator = ObjectAnimator.ofFloat(sortListIcon, "rotation", 0.0F, 90.0F);
            rotateOpenAnimator.setDuration(200);
        }
        rotateOpenAnimator.start();
    }

    private void rotateSortIconClose() {
        if (rotateCloseAnimator == null) {
            rotateCloseAnimator = ObjectAnimator.ofFloat(sortListIcon, "rotation", 90.0F, 0.0F);
            rotateCloseAnimator.setDuration(200);
        }
        rotateCloseAnimator.start();
    }

    @Override
    protected View getCustomTopView() {
        return topLayoutAll;
    }

    /**
     * Does nothing when the banner is disabled, so no header spacer is added either. Only the
     * first item is shown. The old spacer is removed before the banner is added and a 9 dp spacer
     * is added after it, so the spacer sits below the banner. An empty result adds only the
     * spacer.
     */
    private void loadShelfBanner() {
        if (UserUtil.isShelfBannerEnabled()) {
            LoadShelfBannerTask task = new LoadShelfBannerTask(getActivity()) {
                @Override
                protected void onSuccess(List<JXImageItem> t) throws Exception {
                    super.onSuccess(t);
                    if (t != null&&t.size()>0) {
                        bannerItem = t.get(0);
                        try {
                            adBannerView = View.inflate(BookShelfFragment.this.getActivity(),
                                    R.layout.layout_shelf_ad_banner, null);
                            adBannerImage = (ImageView) adBannerView.findViewById(R.id.layout_shelf_ad_banner_img);
                            adBannerClose = (ImageView) adBannerView.findViewById(R.id.layout_shelf_ad_banner_close);
                            adBannerView.setOnClickListener(BookShelfFragment.this);
                            adBannerClose.setOnClickListener(BookShelfFragment.this);
                            // 100 dp equals 300 px only at a density of 3; at any other density
                            // both content margins become ((screenWidth − 30 dp) / 3 − 98 dp) / 2.
                            // A 720 px screen at density 2 gives (720 − 60) / 3 = 220 and (220 −
                            // 196) / 2 = 12 px.
                            float ratio = ScreenUtil.dip2px(BookShelfFragment.this.getActivity(), 100);
                            if (ratio != 300) {
                                int _m = (SupperApplication.getScreenWidth() - ScreenUtil.dip2px(BookShelfFragment.this.getActivity(),
                                        30)) / 3;
                                int tip = (_m - ScreenUtil.dip2px(BookShelfFragment.this.getActivity(),
                                        98)) / 2;
                                RelativeLayout adCLayout = (RelativeLayout) adBannerView.findViewById(R.id.layout_shelf_ad_banner_content_layout);
                                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) adCLayout.getLayoutParams();
                                p.leftMargin = tip;
                                p.rightMargin = tip;
                                adCLayout.setLayoutParams(p);
                            }
                            ImageLoader.loadBannerImage(UrlUtil.toImageUrl(bannerItem.getImg()), bannerItem, adBannerImage);
                            removeHeaderSpacer();
                            bookListView.addHeaderView(adBannerView);
                            addHeaderSpacer(9);
                            AnalyticsUtil.logEvent("Shelf_Banner_PV");
                            onBannerShown();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        addHeaderSpacer(9);
                    }
                }
            };
            task.execute();
        }
    }

    /**
     * False for a missing or empty adapter, otherwise true when row 0 holds a recommendation.
     * loadUpdateFlags and playOpenAnimation use it to skip that row.
     */
    private boolean hasRecommendAtTop() {
        return bookAdapter == null || bookAdapter.getItemCount() == 0 ? false : bookAdapter.getHolder(0).getEntity() instanceof BSRecommendInfo;
    }

    private void onBannerShown() {
    }
}
