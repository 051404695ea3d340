/*
 * Hosts the app's home screen: a tab host with up to five tabs from TabUtil, a side menu drawer,
 * and an optional immersive status bar. onCreate picks the starting tab, builds the tabs and
 * drawer, and starts background tasks for reader style, login state and the current user. It then
 * either dispatches queued land messages or checks for an app update, and that check leads on to
 * the promo dialog. Later work arrives as events through executeEvent (logins, tab jumps, periodic
 * sync, theme refresh) or as delayed messages through executeMessage (backup-restore prompt,
 * exit). Static fields (resume flag, listener lists, land queue, pending downloads, sync
 * timestamp) are shared with other classes through static helpers; onDestroy clears them and
 * starts a database backup thread.
 */
package com.pelverix.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.AnimRes;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.core.sdk.core.BaseActivity;
import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.DefaultMessageSenderListenerImpl;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.MessageSendListener;
import com.core.sdk.core.OnViewSizeConfirmed;
import com.core.sdk.core.UITask;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.extra.task.DownloadFileTask;
import com.core.sdk.task.IWatcherCallback;
import com.core.sdk.task.Task;
import com.core.sdk.task.TaskType;
import com.core.sdk.ui.TabAcitivty;
import com.core.sdk.ui.dialog.LightAlertDialog;
import com.core.sdk.ui.menu.MenuDrawer;
import com.core.sdk.utils.APKUtil;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.account.AccountUtils;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ReaderStyle;
import com.pelverix.fragment.BookHotFragment;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.fragment.SocialFragment;
import com.pelverix.fragment.UserCenterFragment;
import com.pelverix.model.AppVersion;
import com.pelverix.model.Book;
import com.pelverix.model.HuoDongModel;
import com.pelverix.model.MsgLandModel;
import com.pelverix.model.ReadLog;
import com.pelverix.model.SocialConfig;
import com.pelverix.model.User;
import com.pelverix.model.VersionItem;
import com.pelverix.model.temp.SF;
import com.pelverix.nanohttpd.WifiUploadService;
import com.pelverix.service.SettingService;
import com.pelverix.task.ReaderStyleInitTask;
import com.pelverix.task.AppVersionCheckTask;
import com.pelverix.task.LoginStateCheckTask;
import com.pelverix.task.ReaderTaskHelper;
import com.pelverix.task.ReaderStyleLoadTask;
import com.pelverix.task.RestoreBackupTask;
import com.pelverix.task.LocalDataRefreshTask;
import com.pelverix.task.NetworkSyncTask;
import com.pelverix.task.LoginTask;
import com.pelverix.task.BookShelfRefreshTask;
import com.pelverix.util.LandUtil;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserUtil;
import com.pelverix.util.ThemeUtil;
import com.pelverix.util.AppCleanupUtil;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.util.ImageLoadUtil;
import com.pelverix.widget.MyAppWidgetProviderNew;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.message.PushAgent;
import com.soltebex.model.TabInfo;
import com.soltebex.open.TabUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import com.pelverix.util.ChannelManager;
import com.pelverix.util.BookUrlUtil;
import com.pelverix.util.UrlUtil;
import com.pelverix.util.ImageLoadListener;
import com.pelverix.task.PromoListTask;

/**
 * Builds on TabAcitivty, which provides the inherited mTabHost, mTabWidget, mMenuDrawer,
 * tabViewList and the addTab/setTabIndex hooks used below.
 */
public class MainActivity extends TabAcitivty implements View.OnClickListener{

    /**
     * Set in onCreate to true whenever the starting tab index is not 0; read through isTabLocked
     * by other code.
     */
    private final AtomicBoolean tabLocked = new AtomicBoolean(false);

    /**
     * Becomes true in onResume and false only in onDestroy, not in onPause, so isAlive and
     * isRunning report true from the first resume until destruction.
     */
    private static boolean resumed=false;
    /**
     * Holds one watcher per download started through startDownload; a watcher removes itself on
     * success, error or cancel, and the list is emptied in both onCreate and onDestroy.
     */
    private static final List<DownloadWatcher> pendingDownloads=new ArrayList<>();
    /**
     * Static, so it outlives an activity instance; onCreate and onDestroy both clear it, which
     * drops any listener registered before this instance's onCreate.
     */
    private static  List<OnTabChangeListener> tabChangeListeners =new ArrayList<>();
    /**
     * Guards fetchUserInfo so only one anonymous LoginTask runs at a time; reset in that task's
     * onFinally.
     */
    private static volatile boolean fetchingUser =false;
    /**
     * Keys are tab tags that currently show a red dot; filled by buildShowReadPointMap and emptied
     * entry by entry as those tabs are selected.
     */
    private static Map<String,String> readPointMap=new HashMap<>();
    private AlertDialog updateDialog=null;


    /**
     * Time of the last periodicSync run that passed the 20-minute throttle; starting at 0 means
     * the first call in a process always goes through.
     */
    private static volatile AtomicLong lastSyncTime=new AtomicLong(0);

    /**
     * May still be null when EVENT_TYPE_37 arrives, so that handler fetches AccountManager itself
     * before use.
     */
    @Inject
    volatile AccountManager accountManager;

    /**
     * 0 at start, 2 after markRestoreNeeded, 1 after a restore succeeds; other classes read it
     * through getRestoreFlag.
     */
    private static volatile int restoreFlag=0;

    /**
     * True from the restore task's onPreExecute until its onFinally; while set, the back key is
     * swallowed and new restore prompts or runs are refused.
     */
    static volatile boolean restoring=false;

    /**
     * Stays 0 until calcViewSize reports the bottom layout's height; getTabBarHeight substitutes
     * 50dp in the meantime.
     */
    private static volatile int tabBarHeight=0;
    /**
     * Filled after layout by the runnable posted to mTabWidget in onCreate; getTabWidgetHeight
     * returns 50dp while it is 0.
     */
    private static volatile int tabWidgetHeight=0;

    /**
     * Land messages queued by enqueueLandMessage, possibly before this activity exists; every
     * access locks on the list itself.
     */
    private static final LinkedList<MsgLandModel> landMessageQueue=new LinkedList<MsgLandModel>();

    /**
     * Notified in registration order by onTabSameClick when the already selected tab is tapped
     * again.
     */
    private static List<OnTabSameClickListener> tabSameClickListeners =new ArrayList<>();

    /**
     * Recoloured by updateTabIconColors, so findViews must run before the first call to that
     * method.
     */
    View topLineView;
    View bottomLayout;
    private ViewGroup menuContainer;
    private ViewGroup contentContainer;
    /**
     * A null context falls back to the application instance; with no tab_index extra, onCreate and
     * onNewIntent both select tab 0.
     */
    public static Intent createIntent(Context context){
        if(context==null){
            context=SupperApplication.getInstance();
        }
        Intent intent=new Intent(context,MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * The tab number travels as the tab_index extra; the EVENT_TYPE_43 handler uses this to jump
     * to a tab.
     */
    public static Intent createIntentForTab(Context context,int tab){
        if(context==null){
            context=SupperApplication.getInstance();
        }
        Intent intent=new Intent(context,MainActivity.class);
        intent.putExtra("tab_index",tab);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * 仅仅为了切换到Tab页
     */
    public static Intent createTabIntent(Context context){
        // Same as createIntent except the tab_index extra is fixed at 1.
        if(context==null)
            context=SupperApplication.getInstance();
        Intent intent=new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("tab_index",1);
        return intent;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is added so the intent can also be started from a non-activity
     * context such as the application fallback; the target tab is 1.
     */
    public static Intent createClearTopIntent(Context context) {
        if(context==null)
            context=SupperApplication.getInstance();
        Intent intent=new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("tab_index",1);
        return intent;
    }

    private void findViews() {
        // Must run after super.onCreate has set the layout from getContentView, otherwise both
        // lookups return null.
        topLineView=findViewById(R.id.act_tabhost_TabWidget_top_line);
        bottomLayout=findViewById(R.id.act_tabhost_bottom_layout);
    }

    public MenuDrawer getMenuDrawer() {
        return mMenuDrawer;
    }

    /**
     * isAlive and isRunning return the same static flag.
     */
    public static boolean isAlive() {
        return resumed;
    }

    public static boolean isRunning() {
        return resumed;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_tabhost_main;
    }

    @Override
    protected int getItemTabLayout() {
        return R.layout.item_tab_main;
    }

    public boolean isTabLocked() {
        return tabLocked.get();
    }

    public void setTabLocked(boolean locked) {
        tabLocked.set(locked);
    }

    /**
     * Skipped when the config is null or its enable value is 0; icons come from downloaded image
     * paths, with built-in fallbacks chosen by createSocialDrawable.
     */
    protected void addSocialTab(SocialConfig socialConfig){
        if(socialConfig==null||socialConfig.getEnable()==0){
            return;
        }
        StateListDrawable sd=createSocialDrawable(socialConfig.getSavePathByNoramlUrl(),socialConfig.getSavePathBySelectedUrl());
        super.addTab(socialConfig.getItemText(),sd,0,SocialFragment.class,null,null);
    }

    /**
     * Reflection handle for PtrFrameLayout's private mStatus field, looked up once by getPtrStatus
     * and reused afterwards.
     */
    Field statusField=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The immersive window flags are applied before super.onCreate, so they are in place
        // before the content is laid out.
        Window window=getWindow();
        if (AnalyticsUtil.isImmersive()) {
            // 取消透明状态栏和导航栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // 内容延伸到状态栏下方
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // 调用 setStatusBarColor 之前需要由窗口绘制系统栏背景
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        // Everything after this relies on the base class having built the tab host, the menu
        // drawer and the content layout.
        super.onCreate(savedInstanceState);
        findViews();
        fetchUserInfo(this);
        // The list is static and may still hold watchers from an earlier instance, so it is reset
        // here.
        pendingDownloads.clear();
        MyAppWidgetProviderNew.handleIntent(getIntent());
        SupperActivity.handleWidgetIntent(getIntent());
        SupperActivity.prepareActivity(this);
        // Registers this instance with the application so other components can reach the main
        // activity.
        SupperApplication.setMainActivity(this);
        ChannelManager.getInstance().attach(getGlobalView());
        if (AnalyticsUtil.isImmersive()) {
            AnalyticsUtil.setStatusBarMode(window, 0);
        }
        checkLoginState();
        // Starts each instance with no tab-change listeners; fragments must register after this
        // point to be notified.
        clearTabChangeListeners();

        ReaderTaskHelper.init();

        PushAgent.getInstance(this).onAppStart();

        // The starting tab is chosen in three steps, each overriding the one before: the tab_index
        // extra, then a tab query parameter on a VIEW intent, then saved state. Example: extra 2,
        // VIEW data with tab=3 and a saved tabIndex of 1 gives tab 1; without saved state it gives
        // 3.
        int tabIndex = getIntent().getIntExtra("tab_index",0);
        try {//a VIEW link ?tab=N started the app: open that tab, as onNewIntent does
            // A VIEW intent with no data or no tab parameter throws inside the try (null data, or
            // parseInt on null); the exception is printed and the extra's value is kept.
            if(Intent.ACTION_VIEW.equalsIgnoreCase(getIntent().getAction()))
                tabIndex=Integer.parseInt(getIntent().getData().getQueryParameter("tab"));
        }catch (Exception e){
            e.printStackTrace();
        }
        if(savedInstanceState!=null){
            tabIndex=savedInstanceState.getInt("tabIndex",0);
        }
        // Starting on any tab other than 0 locks tabs; the flag is not cleared anywhere in this
        // class.
        setTabLocked(tabIndex!=0);

        TabUtil.initTabs();
        // Five slots are queried and null slots are skipped, so later tabs shift down: if slot 2
        // is null, slot 3 becomes tab index 2.
        for (int i = 0; i < 5; i++) {
            TabInfo ti=TabUtil.getTabInfo(i);
            if(ti==null)
                continue;
            StateListDrawable sd=createTabDrawable(this, ti.getImgNormal(), ti.getImgSelect());
            addTab(ti.getTitle(), sd, 0, ti.getFgCls(), null,ti.getTextColorStateList());
        }

        // Records the bottom layout's height once it is measured; until the callback runs,
        // getTabBarHeight falls back to 50dp.
        calcViewSize(bottomLayout, new OnViewSizeConfirmed() {
            @Override
            public void onViewSizeConfirmed(View view, int width, int height) {
                tabBarHeight=height;
            }
        });

        mMenuDrawer.setMenuView(R.layout.fg_menu);
        // Captured for the drag check below, which only gives special treatment to the view with
        // this id while tab 1 is showing.
        final int VIEW_PAGER_ID = R.id.layout_hot_header_view_pager;
        /**
         * 菜单状态变化监听
         */
        mMenuDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
            @Override
            public void onDrawerSlide(float openRatio, int offsetPixels) {

            }
            @Override
            public void onDrawerStateChange(int oldState, int newState) {
                if (newState == 8) {//滑出菜单事件
                    // Logs the Person_PV analytics event and sends EVENT_TYPE_17 to
                    // UserCenterFragment's location whenever the drawer reaches this state.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("Person_PV", "PanAll");
                    AnalyticsUtil.onEvent(MainActivity.this, "Person_PV", map);
                    MainActivity.this.sendEvent(new BaseEvent(BaseActivity.findLocation(UserCenterFragment.class), SettingService.EVENT_TYPE_17));

                }
            }
        });
        //判断指定控件里面的滑动手势是否要识别为侧滑手势
        mMenuDrawer.setOnInterceptMoveEventListener(new MenuDrawer.OnInterceptMoveEventListener() {

            // Cases are checked in order and any other view returns false: a TabWidget returns
            // true only when dx is below 16; a FamiliarRecyclerView on tab 0 returns true while
            // scrolling vertically or long-pressed; a PtrFrameLayout on tab 0 returns true when
            // its status byte is 2; the pager on tab 1 returns true unless it is on page 0 with
            // tag 0 and dx of 0 or more. Example: page 0, tag 0, dx 5 gives false; dx -5 gives
            // true.
            @Override
            public boolean isViewDraggable(View v, int dx, int x, int y) {
                boolean result = false;
                //底部 tab 按钮只在左侧边缘的手势才处理
                if (v instanceof TabWidget) {
                    result = dx < 16;

                }
                //列表在滑动中或长按时
                else if ((v instanceof FamiliarRecyclerView) && getCurrentTabIndex() == 0) {
                    FamiliarRecyclerView recyclerView = (FamiliarRecyclerView) v;
                    if (recyclerView.isVerSlide() || recyclerView.getItemViewHandLongClick()) {//判断列表是否在滑动中
                        result = true;
                    }


                } else if (v instanceof PtrFrameLayout && getCurrentTabIndex() == 0) {
                    //根据上下拉刷新控件的状态判断
                    PtrFrameLayout ptrFrameLayout = (PtrFrameLayout) v;
                    // The status is read by reflection; if the read fails, getPtrStatus returns 0,
                    // so the result stays false.
                    result = getPtrStatus(ptrFrameLayout) == 2 ? true : false;
                } else if (v.getId() == VIEW_PAGER_ID && getCurrentTabIndex() == 1) {
                    //ViewPager 只有在第一页且向右滑动时才响应侧滑
                    try {
                        ViewPager vp = (ViewPager) v;
                        int index = vp.getCurrentItem();
                        // The pager's tag must hold an Integer; a null or other tag makes this
                        // cast throw, the exception is printed and the result stays false.
                        int scrollIndex = (int) vp.getTag();
                        result = index != 0 || scrollIndex != 0 || dx < 0;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return result;
            }
        });

        // The tab is selected before tinting so the selected icon gets the selected colour from
        // the start.
        setTabIndex(tabIndex);
        updateTabIconColors(tabIndex);


        // Loads the reader style off the UI path and hands it to BookReadingActivityNew as shared
        // static state.
        new ReaderStyleLoadTask(SupperApplication.getInstance()){
            @Override
            protected void onSuccess(ReaderStyle readerStyle) throws Exception {
                BookReadingActivityNew.setReaderStyle(readerStyle);
            }
        }.execute();

        // Handled one second later in executeMessage, which runs checkRestoreBackup to offer
        // restoring a backup zip.
        this.sendEmptyMessageDelayed(SettingService.EVENT_TYPE_41,1000);
        new ReaderStyleInitTask(this){

        }.execute();
        // Posting delays the read until after layout, so the height is known; if getHeight still
        // reports 0 or less, the measured height is used instead.
        mTabWidget.post(new Runnable() {
            @Override
            public void run() {
                tabWidgetHeight=mTabWidget.getHeight();
                if(tabWidgetHeight<=0)
                    tabWidgetHeight=mTabWidget.getMeasuredHeight();
            }
        });

        menuContainer = mMenuDrawer.getMenuContainer();
        // Assumes the drawer's content container has a ViewGroup as its first child;
        // updateStatusBar and the theme event change its padding and background later.
        contentContainer = (ViewGroup) mMenuDrawer.getContentContainer().getChildAt(0);

        if(AnalyticsUtil.isImmersive()) {
            // Content is padded down by the status-bar height and painted with the theme
            // background, so it sits below a coloured bar drawn by the window.
            if (Build.VERSION.SDK_INT >= 21) {
                int statusHeight = getStatusBarHeight(this);
                menuContainer.setBackgroundColor(Color.TRANSPARENT);
                contentContainer.setPadding(0, statusHeight, 0, 0);
                contentContainer.setBackgroundColor(ThemeUtil.getBackgroundColor());

                getWindow().setStatusBarColor(AnalyticsUtil.getStatusBarColor(true));
            }
        }
        //立刻执行委托事件
        if(landMessageQueue.size()>0)
            drainLandQueue();
        else
            checkAppUpdate();

        ReadLog.sendReadLog2();
    }

    /**
     * Does nothing unless immersive on API 21+. A positive position on tab 1 removes the top
     * padding and makes the bar and content transparent; a positive position on another tab
     * changes nothing; 0 or less restores padding and colours on any tab.
     */
    public void updateStatusBar(int position) {
        if (!AnalyticsUtil.isImmersive() || Build.VERSION.SDK_INT < 21) {
            return;
        }
        if (position > 0) {
            //透明状态栏
            if (getCurrentTabIndex() == 1) {
                contentContainer.setPadding(0, 0, 0, 0);
                contentContainer.setBackgroundColor(Color.TRANSPARENT);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        } else {
            //恢复状态栏颜色
            int statusHeight = getStatusBarHeight(this);
            contentContainer.setPadding(0, statusHeight, 0, 0);
            contentContainer.setBackgroundColor(ThemeUtil.getBackgroundColor());
            getWindow().setStatusBarColor(AnalyticsUtil.getStatusBarColor(true));

        }
    }


    /**
     * Tab 1 is left untouched, so it keeps whatever updateStatusBar last applied; every other tab
     * gets the padded, coloured status bar back.
     */
    public void updateStatusBarForTab(int index) {
        if (!AnalyticsUtil.isImmersive() || Build.VERSION.SDK_INT < 21) {
            return;
        }
        int statusHeight = getStatusBarHeight(this);
        if (index != 1) {
            contentContainer.setPadding(0, statusHeight, 0, 0);
            contentContainer.setBackgroundColor(ThemeUtil.getBackgroundColor());
            getWindow().setStatusBarColor(AnalyticsUtil.getStatusBarColor(true));
        }
    }

    /**
     * Reads PtrFrameLayout's private status byte by field name; any reflection failure is printed
     * and 0 is returned.
     */
    private byte getPtrStatus(PtrFrameLayout l) {
        byte status = 0;
        try {
            if(statusField==null) {
                statusField = PtrFrameLayout.class.getDeclaredField("mStatus");
                statusField.setAccessible(true);
            }
            status = (byte) statusField.get(l);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * 开启菜单
     */
    public void openMenu() {
        if (mMenuDrawer != null) {
            mMenuDrawer.openMenu(true);
        }
    }

    /**
     * 关闭菜单
     */
    public void closeMenu() {
        if (mMenuDrawer != null) {
            mMenuDrawer.closeMenu(true);
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        super.onTabChanged(tabId);
        if(readPointMap!=null){
            if(readPointMap.size()>0){
                if(readPointMap.containsKey(tabId)){
                    UserUtil.saveRedPointDate(tabId);
                    readPointMap.remove(tabId);
                    hideCurrentRedPoint();
                }
            }
        }

        // Any exception from the upload service check is swallowed so tab switching continues.
        try {
            WifiUploadService.checkService(this);
        }catch (Exception e){}

        // Each tab change retries fetching the user; fetchUserInfo does nothing when a user is
        // cached or a fetch is already running.
        fetchUserInfo(this);
    }

    @Override
    protected void onTabChanged(int index) {
        super.onTabChanged(index);
        // Recolours icons for the new index, then notifies only listeners whose getTabIndex equals
        // it; the status-bar update runs once per matching listener, so a tab with no listener
        // keeps its current bar.
        updateTabIconColors(index);
        for(OnTabChangeListener listener:tabChangeListeners){
            if(listener!=null&&index==listener.getTabIndex()){
                listener.onTabSelected(index);
                updateStatusBarForTab(index);
            }
        }

        // Reports the selected index as a string value under Tabbar_Click.
        HashMap<String,String> map=new HashMap<>();
        map.put("Tabbar_Click",""+index);
        AnalyticsUtil.onEvent(this,"Tabbar_Click",map);
    }

    public int getCurrentTabIndex() {
        return mTabHost.getCurrentTab();
    }

    @Override
    protected Fragment_Animation_Type getAnimationType() {
        return Fragment_Animation_Type.none;
    }

    @Override
    protected boolean getNeedDestoryOnTabChanged() {
        return false;
    }

    public void selectTab(int tagIndex){
        this.setTabIndex(tagIndex);
    }

    private void logEvent(final String key){
        AnalyticsUtil.onEvent(this,key);
    }

    private void showUpdateDialog(VersionItem item){
        logEvent("Update_PV");
        // Each call creates a new dialog and overwrites the stored reference.
        updateDialog= LightAlertDialog.create(this);
        updateDialog.setCanceledOnTouchOutside(false);
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_app_update, null);


        View btnClose=contentView.findViewById(R.id.layout_app_update_close);
        TextView versionDesc=(TextView)contentView.findViewById(R.id.layout_app_update_ver);
        ListView descListView=(ListView)contentView.findViewById(R.id.layout_app_update_desc);
        ImageView btnUpdate=(ImageView)contentView.findViewById(R.id.layout_app_update_btn);

        // Builds the version label from the item, e.g. a description of 3.2 gives "V3.2版本".
        versionDesc.setText("V"+item.getVersionDesc()+"版本");
        final String url=item.getUrl();

        descListView.setAdapter(new ArrayAdapter<>(this,R.layout.item_app_update_list,item.getIntro()));

        // For type 1 the close button is hidden and back is shielded; for any other type the close
        // button calls cancelUpdate, which also leads to the promo dialog.
        if(item.getType()!=1){
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelUpdate();
                }
            });
        }else {
            if(updateDialog instanceof LightAlertDialog){
                ((LightAlertDialog)updateDialog).setShieldBack(true);//禁止返回
            }
            btnClose.setVisibility(View.INVISIBLE);
        }

        // Dismisses the dialog, downloads the package under the fixed name reader_new.apk, and
        // logs Update_Done; the install happens later in DownloadWatcher.
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(updateDialog!=null){
                    updateDialog.dismiss();
                }
                downloadApk(url, "reader_new.apk");
                logEvent("Update_Done");
            }
        });
        ((LightAlertDialog)updateDialog).setOnKeyDownBackListener(new LightAlertDialog.OnKeyDownBackListener() {
            @Override
            public boolean onBack() {
                cancelUpdate();
                return true;
            }
        });
        // A throwaway inflation goes into setView; after show() the window content is replaced
        // with contentView, which carries the listeners wired above.
        updateDialog.setView(getLayoutInflater().inflate(R.layout.layout_app_update, null));
        updateDialog.show();
        updateDialog.getWindow().setContentView(contentView);
    }

    /**
     * Marks the update as ignored so checkAppUpdate will not offer this version again unless it is
     * type 1 or a newer version arrives, then moves on to the promo dialog.
     */
    private void cancelUpdate(){
        if(updateDialog!=null)
            updateDialog.dismiss();
        UserUtil.setUpdateIgnored(true);
        fetchPromo();

        logEvent("Update_Cancel");
    }

    public static void downloadApk(String url, String fileName) {
        // The save path is a plain string join of the download directory and the file name, with
        // nothing in between.
        String savePath = PathUtil.getDownloadDir() + fileName;
        Bundle dowloadExtra = new Bundle();
        dowloadExtra.putString("url", url);
        dowloadExtra.putString("file_name", fileName);
        dowloadExtra.putString("save_path", savePath);
        startDownload(url, new File(savePath), dowloadExtra);
    }

    /**
     * A null file or a path with no parent does nothing; missing parent folders are created. When
     * there is no default message sender, nothing is queued, but the folders are still created.
     */
    public static void startDownload(String url, File saveFile, Bundle extra) {
        if (saveFile != null) {
            File saveDir = saveFile.getParentFile();
            if (saveDir != null) {
                if (!saveDir.exists()) {
                    saveDir.mkdirs();
                }
                String savePath = saveFile.getAbsolutePath();
                DefaultMessageSenderListenerImpl messageSenderListener = BaseApplication.getDefaultMessageSender();
                if (messageSenderListener != null) {
                    if (extra == null) {
                        extra = new Bundle();
                    } else {
                        // The three keys always reflect this call's arguments, so a bundle passed
                        // in again cannot keep older values for them.
                        extra.remove("url");
                        extra.remove("file_name");
                        extra.remove("save_path");
                    }
                    extra.putString("url", url);
                    extra.putString("file_name",saveFile.getName());
                    extra.putString("save_path", savePath);
                    // The watcher is registered in pendingDownloads before the task is created, so
                    // callbacks from the new task can always find and remove it.
                    DownloadWatcher watcher = new DownloadWatcher(extra);
                    pendingDownloads.add(watcher);
                    DownloadFileTask.createTask(messageSenderListener, watcher, url, savePath);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the activity resumed and forces portrait if another orientation was requested.
        System.gc();
        resumed=true;
        if(getRequestedOrientation()  !=  ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Sends EVENT_TYPE_52 to itself, which executeEvent turns into periodicSync; the 20-minute
        // throttle keeps frequent resumes from repeating the work.
        this.sendEvent(new BaseEvent(this.getLocation(), SettingService.EVENT_TYPE_52));
        TCAgent.onPageStart(this, this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, this.getClass().getSimpleName());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled=false;
        // Only the first back press is intercepted, not auto-repeats. An open menu is closed;
        // during a restore the key is swallowed; otherwise key listeners are asked in insertion
        // order and the first one that returns true ends the search. Anything unhandled goes to
        // the base class.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if(mMenuDrawer.isMenuVisible()){
                mMenuDrawer.closeMenu();
                handled=true;
            }else {
                if(restoring){
                    handled=true;
                }else {
                    if(keyListeners.size()>0){
                        for(OnKeyDownListener listener:keyListeners.values()){
                            if(listener.onKeyEvent(keyCode,event)){
                                handled=true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        if(!handled){
            handled=super.onKeyDown(keyCode,event);
        }

        return handled;
    }

    @Override
    protected void onDestroy() {
        // The cleanup steps share one try block, so an exception in any step skips the rest; for
        // example, if BookReadingActivityNew.release throws, the database backup does not start.
        super.onDestroy();
        pendingDownloads.clear();
        resumed=false;
        ChannelManager.getInstance().detach(getGlobalView());
        try {
            if(UserUtil.isRunning()){
                UserUtil.setRunning(false);
            }
            SettingService.removeListener((MessageSendListener) this);
            BookReadingActivityNew.release(this);
            ChannelManager.getInstance().release();
            clearKeyListeners();
            clearTabChangeListeners();
            backupDatabase();
            AppCleanupUtil.cleanup();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Runs on its own thread from backupDatabase and holds the application context, not the
     * activity.
     */
    private class DatabaseBackupTask implements Runnable{
        private Context context=null;

        public DatabaseBackupTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            String databasePath=context.getDatabasePath("ireader.db").getAbsolutePath();

            File databaseFile=new File(databasePath);
            File backFile=new File(PathUtil.dbBackupPath);
            boolean copyResult=false;
            // The copy is attempted only when the database file exists and is non-empty; otherwise
            // false is logged as the result.
            if(databaseFile.exists()&&databaseFile.length()>0){
                copyResult=IOUtil.copyFile(backFile.getAbsolutePath(),databasePath);
            }
            LogUtil.d(tag,"database backup="+copyResult);
        }
    }

    /**
     * 按下返回后触发的监听器
     *
     */
    public interface OnKeyDownListener{
        boolean onKeyEvent(int keyCode, KeyEvent event);
    }

    /**
     * Keyed by caller-chosen strings. Adding with an existing key replaces that listener but keeps
     * its original place in the iteration order used by onKeyDown.
     */
    private final LinkedHashMap<String,OnKeyDownListener> keyListeners=new LinkedHashMap<>();

    public void addKeyListener(String key,OnKeyDownListener keyListener){
        this.keyListeners.put(key, keyListener);
    }

    public void removeKeyListener(String key){
        this.keyListeners.remove(key);
    }

    private void clearKeyListeners() {
       keyListeners.clear();
    }

    private void backupDatabase(){
        // Runs the backup on a plain new thread, so onDestroy does not wait for the file copy.
        Thread thread=new Thread(new DatabaseBackupTask(getApplicationContext()));
        thread.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Addressed to MainActivity; EVENT_TYPE_37 makes executeEvent log in with the first stored
     * account's credentials.
     */
    public static void sendAutoLogin(MessageSendListener messageSendListener, Location self){
        BaseEvent e=new BaseEvent(self,BaseActivity.findLocation(MainActivity.class));
        e.setWhat(SettingService.EVENT_TYPE_37);
        messageSendListener.sendEvent(e);
    }

    /**
     * The destination is chosen by the caller; when it is MainActivity, executeEvent handles
     * EVENT_TYPE_34 by reading uid and pwd from the extra map.
     */
    public static void sendLoginEvent(MessageSendListener messageSendListener, Location from, Location to, String userName, String pwd) {
        BaseEvent e = new BaseEvent(from, to);
        e.setWhat(SettingService.EVENT_TYPE_34);
        HashMap<String, String> map = new HashMap<>();

        map.put("uid", userName);
        map.put("pwd", pwd);

        e.setExtra(map);
        messageSendListener.sendEvent(e);
    }

    /**
     * Always addressed to MainActivity; handled like EVENT_TYPE_34, but under EVENT_TYPE_38.
     */
    public static void sendAccountLogin(MessageSendListener messageSendListener, Location from, String userName, String pwd){
        BaseEvent e1 = new BaseEvent(from, BaseActivity.findLocation(MainActivity.class));
        e1.setWhat(SettingService.EVENT_TYPE_38);
        HashMap<String, String> tempMap = new HashMap<>();
        tempMap.put("uid", userName);
        tempMap.put("pwd", pwd);
        e1.setExtra(tempMap);
        messageSendListener.sendEvent(e1);
    }

    /**
     * Asks UserCenterFragment to refresh through EVENT_TYPE_36 on the application-wide sender.
     */
    public static void sendRefreshUserCenter(){
        BaseEvent event=new BaseEvent(BaseActivity.findLocation(UserCenterFragment.class),SettingService.EVENT_TYPE_36);
        SupperApplication.getDefaultMessageSender().sendEvent(event);
    }

    @Override
    public void executeEvent(BaseEvent event) {
        // The base handler runs first. Each branch below either returns or ends the else-if chain,
        // so one event triggers at most one action; UI work is posted with postRunOnUi, while
        // logins and sync start directly.
        super.executeEvent(event);
        if(event.getWhat()==SettingService.EVENT_TYPE_3){
            // The shown flag is set before the dialog is posted, so a repeated event sets it again
            // and posts another dialog.
            UserUtil.setReadTimeExchangeShown(true);
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    showReadTimeExchange();
                }
            });
            return;
        }
        if(event.getWhat()==SettingService.EVENT_TYPE_11){
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    drainLandQueue();
                }
            });
            return;
        }
        if(event.getWhat()==SettingService.EVENT_TYPE_37){
            try {
                // Falls back to the system AccountManager when injection has not supplied one.
                if(accountManager==null){
                    accountManager=AccountManager.get(this.getApplicationContext());
                }
                String userName="",pwd="";
                Account account=null;
                Account[] accounts=AccountUtils.getAccounts(accountManager);
                if(accounts!=null&&accounts.length>0){
                    // Only the first account returned is used; without any account the username
                    // and password stay empty and no login starts.
                    account=accounts[0];
                }
                if(account!=null) {
                    userName = account.name;
                    pwd = accountManager.getPassword(account);
                    // When the stored password is null or blank, the pwd user-data entry is used
                    // instead.
                    if (pwd == null || pwd.trim().length() == 0) {
                        pwd = accountManager.getUserData(account, "pwd");
                    }
                }

                // Both values must be non-blank after trimming; e.g. a password of spaces only
                // means no login.
                if (userName != null && userName.trim().length() > 0 && pwd != null && pwd.trim().length() > 0) {
                    loginWithCredentials(userName, pwd);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }

        if(event.getWhat()==SettingService.EVENT_TYPE_34){
            try {
                // A missing extra map or a non-String value throws inside the try; the exception
                // is printed and no login happens.
                String userName = (String) event.getExtra().get("uid");
                String pwd = (String) event.getExtra().get("pwd");
                if (userName != null && userName.trim().length() > 0 && pwd != null && pwd.trim().length() > 0) {
                    loginWithCredentials(userName, pwd);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }

        if(event.getWhat()==SettingService.EVENT_TYPE_38){
            try {
                String userName = (String) event.getExtra().get("uid");
                String pwd = (String) event.getExtra().get("pwd");

                if (userName != null && userName.trim().length() > 0 && pwd != null && pwd.trim().length() > 0) {
                    loginWithCredentials(userName, pwd);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }

        if(event.getWhat()==SettingService.EVENT_TYPE_43){

            try {
                // The event data must print as an integer; anything else throws, is caught and no
                // navigation happens. A valid index starts this activity again with that tab
                // through createIntentForTab.
                int index=Integer.parseInt(event.getData().toString());
                Bundle b=new Bundle();
                b.putInt("tab",index);
                postRunOnUi(new UITask(this,b) {
                    @Override
                    public void run() {
                        Intent statIntent=MainActivity.createIntentForTab(getContext(),getExtra().getInt("tab"));
                        MainActivity.this.startActivity(statIntent);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if(event.getWhat()==SettingService.EVENT_TYPE_52){
            // Resume-driven sync; the throttle and user checks are inside periodicSync.
            periodicSync();
            return;
        }else if(event.getWhat()==SettingService.EVENT_TYPE_55){
            // Reapplies theme colours on the UI thread: tab icons always, and the menu, content
            // and status-bar colours only when immersive on API 21+.
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    updateTabIconColors(getCurrentTabIndex());
                    if(AnalyticsUtil.isImmersive()){
                        if (Build.VERSION.SDK_INT >= 21) {
                            menuContainer.setBackgroundColor(AnalyticsUtil.getMenuColor());
                            contentContainer.setBackgroundColor(ThemeUtil.getBackgroundColor());
                            getWindow().setStatusBarColor(AnalyticsUtil.getStatusBarColor(true));
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it. The tab comes from tab_index
        // (default 0), and a VIEW intent's tab parameter then overrides it. Example: a VIEW intent
        // with tab=2 and no extra selects 0 and then 2.
        setIntent(intent);
        setTabIndex(intent.getIntExtra("tab_index",0));
        //立刻执行委托事件
        drainLandQueue();


        if(Intent.ACTION_VIEW.equalsIgnoreCase(this.getIntent().getAction())){
            try {
                Uri data = this.getIntent().getData();
                String tabIndex=data.getQueryParameter("tab");
                if(!StringUtil.isEmpty(tabIndex)){
                    setTabIndex(Integer.parseInt(tabIndex));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    @Override
    public void executeMessage(Message msg) {
        super.executeMessage(msg);

        // Reached one second after onCreate; exceptions from the restore check are printed so
        // message handling continues.
        if (msg.what == SettingService.EVENT_TYPE_41) {
            try {
                checkRestoreBackup();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(msg.what == -1988){
            // The -1988 message exits only if the activity has not already been destroyed.
            if(!isSelfDestoryed()){
                int message_id=msg.what;
                if(message_id==-1988){
                    exit();
                }
            }

        }
    }

    /**
     * Login failures are not shown to the user because error tips are turned off.
     */
    private void loginWithCredentials(String userName,String password){
        new LoginTask(this,userName,password) {
            @Override
            protected boolean isShowErrorTips() {
                return false;
            }
        }.execute();
    }

    /**
     * The order_num extra is attached only for a non-empty order number; otherwise the event
     * carries no extra map.
     */
    public static void sendOrderEvent(MessageSendListener messageSendListener, Location from, Location to, String orderNum) {
        BaseEvent e = new BaseEvent(from, to);
        if (StringUtil.isNotEmpty(orderNum)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("order_num", orderNum);
            e.setExtra(map);
        }
        e.setWhat(SettingService.EVENT_TYPE_14);
        messageSendListener.sendEvent(e);
    }

    /**
     * Any exception while building or sending the refresh event is printed, not thrown to the
     * caller.
     */
    public static void sendRefreshEvent(MessageSendListener messageSendListener, Location from, Location to) {
        try {
            BaseEvent e = new BaseEvent(from, to);
            e.setWhat(SettingService.EVENT_TYPE_15);
            messageSendListener.sendEvent(e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 当tab发生切换时的监听器
     *
     */
    public interface OnTabChangeListener{
        /**
         * The index a listener returns decides which tab selection it reacts to in onTabChanged.
         */
        int getTabIndex();
        void onTabSelected(int index);
    }

    /**
     * Null listeners are ignored; duplicates are not checked, so a listener added twice is
     * notified twice.
     */
    public static void addTabChangeListener(OnTabChangeListener listener) {
        if (listener != null) {
            tabChangeListeners.add(listener);
        }
    }

    public static void removeTabChangeListener(OnTabChangeListener listener){
        if(listener!=null){
            tabChangeListeners.remove(listener);
        }
    }

    public static void clearTabChangeListeners(){
        tabChangeListeners.clear();
    }

    /**
     * A static nested class, so it holds no reference to the activity and uses the application
     * instance for installs and toasts; args carries url, file_name and save_path set by
     * startDownload.
     */
    private static class DownloadWatcher implements IWatcherCallback {

        @Override
        public void onSuccess(String taskId, Object result) {
            String savePath = (String) result;
            handleDownloaded(taskId, savePath);
        }

        private final Bundle args;
        private final String logTag = DownloadWatcher.class.getSimpleName();
        List<String> taskIds = new ArrayList<>();

        public DownloadWatcher(Bundle args) {
            this.args = args == null ? new Bundle() : args;
        }

        /**
         * 下载完成后处理，如果是安装文件，则调用其安装方法
         * @param savePath 保存的路径
         */
        public void handleDownloaded(String taskId,String savePath){

            // The watcher removes itself first, so the early returns below still unregister it. An
            // empty path or a missing or empty file does nothing. A Book stored under
            // ACTION_DOWNLOAD_COMPLETED stops processing. Only an .apk suffix, in any case,
            // triggers installation.
            pendingDownloads.remove(this);
            File downloadedFile=null;

            if(!StringUtil.isEmpty(savePath)){
                downloadedFile=new File(savePath);
                if(!downloadedFile.exists()||downloadedFile.length()<=0){
                    return;
                }
            }else {

                return;
            }

            Serializable serializableBook=this.args.getSerializable("ACTION_DOWNLOAD_COMPLETED");
            if(serializableBook!=null&&(serializableBook instanceof Book)){
                return;
            }

            String ext= IOUtil.getFileSuffix(downloadedFile);
            if(ext!=null&&ext.equalsIgnoreCase(".apk")){
                APKUtil.installApk(downloadedFile, SupperApplication.getInstance());
            }
        }

        @Override
        public void onError(String taskId, Throwable e) {
            // Unregisters, then shows a long toast on the UI thread made of the file name followed
            // by "下载失败".
            pendingDownloads.remove(this);
            SupperApplication.getInstance().postRunOnUi(new UITask(SupperApplication.getInstance(),this.args) {
                @Override
                public void run() {
                    String fileName=args.getString("file_name");
                    ToastUtil.show(SupperApplication.getInstance(),fileName+"下载失败",Toast.LENGTH_LONG);
                }
            });
        }

        @Override
        public void onProgressUpdate(String taskId, Task.Progress progress) {

        }

        @Override
        public void onCanceled(String taskId) {
            pendingDownloads.remove(this);
        }

        @Override
        public int getType() {
            return 1;
        }

        @Override
        public TaskType getTaskType() {
            return TaskType.download;
        }

        @Override
        public boolean isDisabled() {
            return false;
        }

        @Override
        public List<String> getTaskIdList() {
            return taskIds;
        }

        @Override
        public void onCreated(Task task) {
            // Stores the task id reported by getTaskIdList, then shows a toast with the task name
            // followed by "已加入到下载列表".
            if(task!=null){
                taskIds.add(task.getId());
                LogUtil.i(logTag,"task id="+task.getId()+"created");
                final Bundle b=new Bundle();
                b.putString("task_name",task.getName());
                SupperApplication.getInstance().postRunOnUi(new com.core.sdk.core.UITask(null,b) {
                    @Override
                    public void run() {
                        String taskName=this.getExtra().getString("task_name");
                        ToastUtil.show(SupperApplication.getInstance(),taskName+"已加入到下载列表",Toast.LENGTH_LONG);
                    }
                });
            }
        }

        @Override
        public void onStatusChanged(String taskId, Task task, Task.Status oldStatus, Task.Status newStatus) {

        }

    }

    public static void fetchUserInfo(final Context context){
        User user=UserUtil.getUser();
        // Runs only when no user is cached and no fetch is already running; the LoginTask gets
        // empty credentials and shows no error tips.
        if(user == null&&!fetchingUser){
            fetchingUser =true;
            new LoginTask(context,"","")
            {

                @Override
                protected boolean isShowErrorTips() {
                    return false;
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    fetchingUser =false;
                }
            }.execute();
        }
    }

    private void  checkLoginState() {
        // Only runs in the new-user flow; a false result from the check shows the pirate dialog on
        // this activity.
        if (SupperActivity.isNewUserFlow()) {
            new LoginStateCheckTask(this) {
                @Override
                protected void onSuccess(Boolean aBoolean) throws Exception {
                    super.onSuccess(aBoolean);
                    if (!aBoolean) {
                        SupperActivity.showPirateDialog(MainActivity.this);
                    }
                }
            }.execute();
        }
    }

    @Override
    protected Map<String, String> buildShowReadPointMap() {
            // Rebuilt from scratch on each call. The hot-books tab, keyed by BookHotFragment's
            // simple name, gets a red dot whenever its stored date differs from today's yyyyMMdd
            // string, so the dot returns once per day until that tab is opened.
            readPointMap.clear();
            String tabLabel = BookHotFragment.class.getSimpleName();
            String date=DateUtil.formatDate(System.currentTimeMillis(),"yyyyMMdd");
            String localDate=UserUtil.getRedPointDate(tabLabel);
            if(!date.equals(localDate)){
                readPointMap.put(tabLabel,"");
            }

            return readPointMap;
    }

    @Override
    protected void onFragmentShow(Fragment fragment){
        // Fragment visibility feeds TCAgent page tracking, paired with onPageEnd in
        // onFragmentHide.
        TCAgent.onPageStart(this,fragment.getClass().getSimpleName());
    }

    @Override
    protected void onFragmentHide(Fragment fragment){
        TCAgent.onPageEnd(this,fragment.getClass().getSimpleName());
    }

    protected void trySyncNetwork(){

        // Runs when enough time has passed since the stored sync time: 7200000 ms (2 h) on Wi-Fi,
        // 14400000 ms (4 h) otherwise. Example: 3 h since the last sync runs on Wi-Fi but is
        // skipped on mobile data.
        long storedSyncTime=UserUtil.getLastSyncTime();
        long t=System.currentTimeMillis();
        long d=t-storedSyncTime;

        boolean execute;
        boolean wifi= NetworkUtil.isWifi(this);
        if(wifi){
            //WIFI,2小时
            execute=d>=7200000L;
        }else {
            //移动网络,4小时
            execute=d>=14400000L;
        }

        if(execute){
            new NetworkSyncTask(this) {
                @Override
                protected void onSuccess(Boolean aBoolean) throws Exception {
                    super.onSuccess(aBoolean);
                    // The stored time moves forward and local data is refreshed only when the sync
                    // reports true; a false or failed sync leaves the time unchanged, so the next
                    // periodicSync tries again.
                    if(aBoolean!=null&&aBoolean){
                        UserUtil.updateLastSyncTime();// refresh sync time at the time network sync finished.
                        LogUtil.d(tag,"Wifi两小时，移动网络4小时同步完成");
                        refreshLocalData();
                    }
                }
            }.execute();
        }
    }

    private void refreshLocalData(){
        // The refresh result is only logged; nothing else depends on it.
        new LocalDataRefreshTask(this) {
            @Override
            protected void onSuccess(Boolean aBoolean) throws Exception {
                super.onSuccess(aBoolean);
                if(aBoolean!=null&&aBoolean){
                    LogUtil.d(tag,"本地数据刷新成功!");
                }
            }
        }.execute();
    }

    protected void tryRefreshShelf(){
        // Uses the same 2 h Wi-Fi and 4 h mobile thresholds as trySyncNetwork, but against the
        // shelf refresh timestamp.
        long storedRefreshShelfTime=UserUtil.getLastShelfRefreshTime();

        long t=System.currentTimeMillis();
        long d=t-storedRefreshShelfTime;

        boolean execute;
        boolean wifi=NetworkUtil.isWifi(this);
        if(wifi){
            //WIFI,2小时
            execute=d>=7200000L;
        }else {
            //移动网络,4小时
            execute=d>=14400000L;
        }

        if(execute){
            new BookShelfRefreshTask(this) {
                @Override
                protected void onSuccess(Boolean aBoolean) throws Exception {
                    // The refresh time is updated on any successful completion, whatever Boolean
                    // the task returns.
                    super.onSuccess(aBoolean);
                    //定时刷新书架
                    UserUtil.updateLastShelfRefreshTime();
                }
            }.execute();
        }
    }

    /**
     * 判断日期是否发生变化
     */
    protected void checkDateBroadcast(){
        // Compares today's yyyy-MM-dd string with UserUtil's stored last date and sends the
        // tab-change broadcast with handStr=refresh when they differ.
        String currentDateStr=DateUtil.formatDate(System.currentTimeMillis(),"yyyy-MM-dd");
        String storeDateStr=UserUtil.getLastDate();
        if(!currentDateStr.equals(storeDateStr)){
            Intent intent=new Intent("com.pelverix.tab.change.action");
            intent.putExtra("handStr","refresh");
            this.sendBroadcast(intent);
        }
    }

    /**
     * 20 × 60 × 1000 = 1,200,000 ms, the minimum gap between two periodicSync runs.
     */
    private static long intervalTime=20*60*1000;
    protected void periodicSync() {
        long currentTimeStamp=System.currentTimeMillis();
        // The timestamp is taken before any user or account check, so a call that then stops early
        // still uses up the window. Example: a run at t blocks calls until t+20 min; a call at
        // t+25 min runs again.
        if (currentTimeStamp - lastSyncTime.get() < intervalTime){
            return;
        }
        lastSyncTime.set(currentTimeStamp);
        checkDateBroadcast();
        User user=UserUtil.getUser();
        // Only a logged-in, non-temporary user with at least one account continues; if the account
        // lookup throws, the exception is printed and the sync still goes ahead.
        if(user!=null&&!user.isTempUser()){
            try{
                AccountManager manager=AccountManager.get(this.getApplicationContext());
                Account[] accounts=AccountUtils.getAccounts(manager);
                if(accounts==null){
                    return;
                }
                if(accounts.length==0){
                    return;
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            //同步本地数据，只有在登录用户不是默认用户时激活
            trySyncNetwork();
            //刷新书架,只有在登录用户不是默认用户时激活
            tryRefreshShelf();
        }
    }



    private void checkRestoreBackup(){
        // Skipped during a restore or when the backup zip is missing or empty; otherwise the
        // dialog is posted to the UI thread.
        if(restoring) return;
        File backZip=new File(PathUtil.getBackupZipPath());
        if(!backZip.exists()||backZip.length()<=0){
            return;
        }

        postRunOnUi(new UITask(this) {
            @Override
            public void run() {
                showRestoreDialog();
            }
        });

    }

    private void showRestoreDialog(){
        StringBuilder builder=new StringBuilder();
        builder.append("检查到有书香云集的备份文件，是否恢复?").append("\n");
        builder.append("注意事项：").append("\n");
        builder.append("(1)恢复过后现有的书籍将替换成备份文件中的书籍").append("\n");
        builder.append("(2)恢复过程中不能做任何其它操作，如果文件较大则恢复时间会较长，请耐心等待").append("\n");
        builder.append("(3)恢复成功后，如果书架长时间没有刷新，请退出后重新进入！");
        // OK starts performRestore; cancel deletes the backup zip, so the prompt does not appear
        // again.
        SupperActivity.showConfirmDialog(this, "书籍恢复",builder.toString(), null, new ProxyOnClickListener.DialogCallBack() {
            @Override
            public void onOK(Bundle extra) {
                performRestore();
            }

            @Override
            public void onCancel(Bundle extra) {
                //如果取消则删除备份文件，不提示恢复了
                File backZip=new File(PathUtil.getBackupZipPath());
                if(backZip.exists()){
                    IOUtil.deleteFile(backZip);
                }
            }
        });
    }

    /**
     * Sets the flag to 2 for other code to read through getRestoreFlag; nothing in this class
     * starts a restore from it.
     */
    public static void markRestoreNeeded(){
        restoreFlag=2;
    }

    public static int getRestoreFlag(){
        return restoreFlag;
    }

    private void performRestore(){
        // The restoring flag is checked here, set in onPreExecute and cleared in onFinally, so
        // only one restore runs at a time and the back key is blocked meanwhile.
        if(restoring){
            return;
        }
        RestoreBackupTask task=new RestoreBackupTask(this){
            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                restoring=true;
                // The progress dialog cannot be cancelled, so the user has to wait until onFinally
                // closes it.
                AlertDialog dialog=MainActivity.this.showProgressDialog("恢复中。。。");
                if(dialog!=null){
                    dialog.setCancelable(false);
                }
            }

            @Override
            protected void onSuccess(Boolean aBoolean) throws Exception {
                super.onSuccess(aBoolean);
                ToastUtil.show(SupperApplication.getInstance(),"恢复成功！");
                // Success sets the flag to 1 and asks BookShelfFragment to reload its shelf.
                restoreFlag=1;
                MainActivity.this.sendEvent(new BaseEvent(findLocation(BookShelfFragment.class), SettingService.EVENT_RELOAD_SHELF));
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
            }
            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                restoring=false;
                MainActivity.this.closeProgressDialog();
            }
        };
        task.execute();
    }



    public static StateListDrawable createTabDrawable(Context context, int normalResID, int pressedResId) {
        // A resource id of -1 leaves that state with no drawable. StateListDrawable uses the first
        // state set that matches, so pressed and selected come before enabled, and the empty set
        // last catches every other state.
        StateListDrawable sd=new StateListDrawable();
        Drawable normalDrawable=normalResID==-1?null: context.getResources().getDrawable(normalResID);
        Drawable pressedDrawable=pressedResId==-1?null:context.getResources().getDrawable(pressedResId);
        sd.addState(new int[]{android.R.attr.state_pressed},pressedDrawable);
        sd.addState(new int[]{android.R.attr.state_selected},pressedDrawable);
        sd.addState(new int[]{android.R.attr.state_enabled},normalDrawable);
        sd.addState(new int[]{}, normalDrawable);
        return sd;
    }

    public static StateListDrawable createSocialDrawable(String normalPath, String pressedPath) {
        StateListDrawable sd=null;
        // Falls back to the built-in social icons when either path is empty or either file is
        // missing; otherwise both images are loaded from disk with the same state order as
        // createTabDrawable.
        if(StringUtil.isEmpty(normalPath)||StringUtil.isEmpty(pressedPath)){
            sd=createTabDrawable(SupperApplication.getInstance(), R.drawable.ic_social_normal,R.drawable.ic_social_pressed);
        }else {
            File sImgFile=new File(normalPath);
            File tImgFile=new File(pressedPath);
            if(!sImgFile.exists()||!tImgFile.exists()){
                sd=createTabDrawable(SupperApplication.getInstance(), R.drawable.ic_social_normal,R.drawable.ic_social_pressed);
            }else {
                try {
                    sd=new StateListDrawable();
                    Drawable normalDrawable=Drawable.createFromPath(normalPath);
                    Drawable pressedDrawable=Drawable.createFromPath(pressedPath);
                    sd.addState(new int[]{android.R.attr.state_pressed},pressedDrawable);
                    sd.addState(new int[]{android.R.attr.state_selected},pressedDrawable);
                    sd.addState(new int[]{android.R.attr.state_enabled},normalDrawable);
                    sd.addState(new int[]{}, normalDrawable);
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(sd==null){
                    sd=createTabDrawable(SupperApplication.getInstance(), R.drawable.ic_social_normal,R.drawable.ic_social_pressed);
                }
            }
        }
        return sd;
    }

    /**
     * The radius applies to all four corners; the stroke width and colour draw the border around
     * the solid fill.
     */
    public static GradientDrawable createRoundedBackground(int strokeWidth, int radius, int strokeColor, int solidColor){
        GradientDrawable gradientDrawable=new GradientDrawable();
        gradientDrawable.setColor(solidColor);
        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setStroke(strokeWidth,strokeColor);
        return gradientDrawable;
    }

    private void updateTabIconColors(int index) {
        // The top divider is #f2f2f2 by default and #E3BB88 when the theme type is above 0; it is
        // recoloured even when tinting is skipped below.
        int lineTopColor=Color.parseColor("#f2f2f2");
        if(ThemeUtil.getThemeType()>0) {
            lineTopColor=Color.parseColor("#E3BB88");
        }
        topLineView.setBackgroundColor(lineTopColor);
        // Entry 0 is the selected tint and entry 1 the normal tint. When both are 0 or there are
        // no tab views, icons are left as they are. Otherwise tab views are matched to indices by
        // position; e.g. index 2 tints the third icon with the selected colour and the rest with
        // the normal one.
        int[] levels = ThemeUtil.getTabIconColors(this);
        int select=levels[0];
        int normal=levels[1];
        if ((select == 0&&normal==0)|| tabViewList==null ||tabViewList.size() <=0) {
            return;
        }
        int i = 0;
        for (View v : tabViewList) {
            ImageView itemImageView = (ImageView) v.findViewById(R.id.iv_tab);
            int colorIndex = i == index ? select : normal;
            itemImageView.setColorFilter(colorIndex);
            i++;
        }
    }

    public void startTabActivity(Intent intent){
        super.startActivity(intent);
        // A fade transition is used only when the settings' getA4() returns 1; otherwise the
        // default animation plays.
        if(UserUtil.getSettings().getA4()==1){
            overridePendingTransition(R.anim.alpha_in,R.anim.alpha_out);
        }
    }

    public void startActivityWithTransition(Intent intent,@AnimRes int enterAnim,@AnimRes int exitAnime){
        // overridePendingTransition must follow startActivity to take effect for that launch.
        startActivity(intent);
        overridePendingTransition(enterAnim, exitAnime);
    }

    @Override
    public void onClick(View v) {

    }

    public int getTabBarHeight(){
        // The 50dp fallback is stored in the static field, and it is replaced only if calcViewSize
        // reports a measured height later.
        if(tabBarHeight==0)
            tabBarHeight=ScreenUtil.dip2px(this,50);
        return tabBarHeight;
    }

    public static int getTabWidgetHeight(){
        // While no height is known, 50dp is returned without being stored; if the conversion
        // throws, 0 is returned.
        if(tabWidgetHeight==0){
            try {
                return ScreenUtil.dip2px(SupperApplication.getInstance(),50);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return tabWidgetHeight;
    }

    public static View createSpacerView(Context context) {
        View spacerView=new View(context);
        // Uses AbsListView layout params, so the spacer suits a list child, with height equal to
        // the tab widget height.
        spacerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,getTabWidgetHeight()));
        spacerView.setBackgroundColor(Color.TRANSPARENT);
        return spacerView;
    }

    public static int getStatusBarHeight(Activity activity) {
        int result = 0;
        // Reads the platform's status_bar_height dimension; returns 0 when the resource cannot be
        // found.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId != 0) {
            result = activity.getResources().getDimensionPixelOffset(resourceId);
        }
        return result;
    }

    /**
     * May be called before MainActivity exists; queued messages wait until drainLandQueue runs.
     */
    public static void enqueueLandMessage(MsgLandModel land) {
        synchronized (landMessageQueue){
            landMessageQueue.add(land);
        }
    }

    private void drainLandQueue(){
        try {
            // Each message is removed under the lock but dispatched outside it, so other threads
            // can keep enqueuing during dispatch. An exception stops draining and leaves later
            // messages queued for the next call.
            while (true){
                MsgLandModel land;
                synchronized (landMessageQueue){
                    land = landMessageQueue.poll();
                }
                if(land==null){
                    break;
                }
                LandUtil.dispatchLand(this,land);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public static interface OnTabSameClickListener{
        void onSameTab(View tab_view,int currentTabIndex);
    }

    public static void addTabSameClickListener(OnTabSameClickListener listener){
        if(listener!=null)
            tabSameClickListeners.add(listener);
    }

    @Override
    protected void onTabSameClick(View tab_view, int currentTabIndex) {
        // Listeners are called in registration order with the tapped tab view and the current
        // index.
        if (tabSameClickListeners.size() == 0) {
            return;
        }

        for(OnTabSameClickListener listener:tabSameClickListeners){
            listener.onSameTab(tab_view, currentTabIndex);
        }
    }

    /**
     * iconURL serves as a mutable record of the last loaded icon. A default icon or a missing user
     * ends early; otherwise a non-empty avatar that differs from the buffer's contents is loaded,
     * and the buffer is replaced with the file name derived from the avatar URL.
     */
    public void loadUserIcon(ImageView iconView, StringBuffer iconURL) {
        User user = UserUtil.getUser();
        if (UserCenterFragment.setDefaultIconIfEmpty(user, iconView)) {
            return;
        }
        if(user==null){
            return;
        }
        String avatar=user.getUserIconURL();
        if(StringUtil.isNotEmpty(avatar)&&!avatar.equals(iconURL.toString())){
            String name = UrlUtil.getFileName(avatar);
            ImageLoadUtil.loadUserIcon(name,user, iconView);

            if (iconURL.length()>0) {
                iconURL.delete(0, iconURL.length());
            }
            iconURL.append(name);
        }
    }
    private Bitmap promoBitmap=null;
    private HuoDongModel promoModel=null;

    /**
     * Only the first promo in the list is used; an empty list or a null first entry shows nothing.
     */
    private void fetchPromo(){
        new PromoListTask(this){
            @Override
            protected void onSuccess(List<HuoDongModel> models) throws Exception {
                super.onSuccess(models);
                if(models==null||models.size()==0){
                    return;
                }
                HuoDongModel model=models.get(0);
                if(model==null){
                    return;
                }

                promoModel=model;
                loadPromoImage();
            }
        }.execute();
    }

    private void loadPromoImage(){
        if(promoModel!=null){
            final String url=promoModel.getImgUrl();
            // The image is cached under "huo_dong_" plus a hash of its URL plus ".jpgx", so the
            // same URL reuses the same cache entry; the dialog appears only when a non-null bitmap
            // arrives.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(ImageLoadUtil.buildUri(url, "id", "huo_dong_" + BookUrlUtil.hash(url) + ".jpgx"), ImageLoadUtil.getOptions(0), new ImageLoadListener() {
                @Override
                public void onLoadStarted(String index, View view) {

                }

                @Override
                public void onLoadFailed(String index, View view, FailReason failReason) {

                }

                @Override
                public void onLoadComplete(String index, View view, Bitmap bitmap) {
                    if(bitmap!=null){
                        promoBitmap=bitmap;
                        showPromoDialog();
                    }
                }

                @Override
                public void onLoadCancelled(String index, View view) {

                }
            });
        }
    }

    private void showPromoDialog(){
        if(promoModel==null){
            return;
        }
        // Both dialog buttons record Popup_Click with the intro plus "+OK" or "+Exit" and recycle
        // the promo bitmap. OK also dispatches the promo's land, tagged with SF code "027", when
        // one is present.
        final String intro=promoModel.getIntro();

        SupperActivity.showActivityDialog(this.getSelfActivity(), promoBitmap, intro, new ProxyOnClickListener.DialogCallBack() {
            @Override
            public void onOK(Bundle extra) {
                MsgLandModel land=promoModel.getLand();
                if(land!=null){
                    land.setSf(SF.create("027"));
                    LandUtil.dispatchLand(MainActivity.this.getSelfActivity(),land);
                }
                HashMap<String,String> map=new HashMap<>();
                map.put("Popup_Click",intro+"+"+"OK");
                AnalyticsUtil.onEvent(MainActivity.this.getSelfActivity(),"Popup_Click",map);
                if(promoBitmap!=null){
                    promoBitmap.recycle();
                }
            }
            @Override
            public void onCancel(Bundle extra) {
                HashMap<String,String> map=new HashMap<>();
                map.put("Popup_Click",intro+"+"+"Exit");
                AnalyticsUtil.onEvent(MainActivity.this.getSelfActivity(),"Popup_Click",map);
                if(promoBitmap!=null){
                    promoBitmap.recycle();
                }
            }
        },null);
        // The Popup_PV event is sent once the dialog has been requested.
        HashMap<String,String> map=new HashMap<>();
        map.put("Popup_PV",intro);
        AnalyticsUtil.onEvent(MainActivity.this.getSelfActivity(),"Popup_PV",map);
    }

    private Activity getSelfActivity() {
        return this;
    }

    /**
     * Set when the update dialog is shown, so onFinally skips the promo; the promo then comes from
     * cancelUpdate if the user declines.
     */
    boolean updateShown=false;

    private void checkAppUpdate() {
        new com.pelverix.task.AppVersionCheckTask(this) {
            @Override
            protected void onSuccess(AppVersion appVersion) throws Exception {
                super.onSuccess(appVersion);
                // A version newer than the stored one clears the ignored flag and is stored. Type
                // 1 always shows the dialog; other types show it only while not ignored. Example:
                // stored 3.1 and server 3.2 shows the dialog; after cancelling, 3.2 is no longer
                // newer, so later checks go straight to the promo.
                if (appVersion != null && appVersion.isExist()) {
                    VersionItem item = appVersion.getVersionInfo();
                    if (item != null) {
                        float version=item.getVersion();
                        if(version>UserUtil.getLastVersion()){
                            UserUtil.setUpdateIgnored(false);
                            UserUtil.setLastVersion(version);
                        }
                        if (item.getType() == 1 || (!UserUtil.isUpdateIgnored())) {
                            updateShown=true;
                            showUpdateDialog(item);
                        }
                    }
                }
            }

            @Override
            protected boolean isShowErrorTips() {
                return false;
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                if(!updateShown){
                    fetchPromo();
                }
            }


        }.execute();
    }

    private void showReadTimeExchange(){
        // Same pattern as the update dialog: a throwaway view goes into setView, and after show()
        // the window content becomes contentView, which holds the two buttons wired below.
        final AlertDialog dialog=LightAlertDialog.create(this);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_read_time_exchange, null);
        dialog.setView(getLayoutInflater().inflate(R.layout.dialog_read_time_exchange, null));
        dialog.show();
        dialog.getWindow().setContentView(contentView);
        ImageView submit=(ImageView)contentView.findViewById(R.id.dialog_read_time_ex_lai);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the dialog, opens the exchange screen and reports the "去兑换" choice
                // under Reading_Time_Popups.
                dialog.dismiss();
                Intent intent= ReadTimeExChangeActivity.createIntent((Context) MainActivity.this);
                MainActivity.this.startActivity(intent);
                AnalyticsUtil.onEvent("Reading_Time_Popups","去兑换");
            }
        });
        ImageView btnClose=(ImageView)contentView.findViewById(R.id.dialog_read_time_ex_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AnalyticsUtil.onEvent("Reading_Time_Popups","关闭");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed to the base class without any extra handling here.
        super.onActivityResult(requestCode,resultCode,data);
    }
}
