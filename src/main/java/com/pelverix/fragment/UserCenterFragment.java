/*
 * Shows the signed-in user's profile screen: a ListView with an inflated header (avatar, name,
 * gold, coupons, VIP days, tips) above a fixed list of menu rows. onViewCreated wires one
 * ClickHandler to both the header views and the list, builds the rows, then starts a user load.
 * That load's onFinally refreshes the header and chains a throttled balance load, and a non-empty
 * avatar URL starts a download whose bitmap is blurred and cropped into the header background.
 * onResume and executeEvent trigger the same user and message loads again. Flags shared with the
 * task callbacks keep repeated requests from overlapping.
 */
package com.pelverix.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.core.UITask;
import com.core.sdk.extra.task.ImageLoadTask;
import com.core.sdk.ui.imageview.CircleImageView;
import com.core.sdk.utils.MD5Util;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.activity.BarHasSharedWebActivity;
import com.pelverix.activity.BookClubMyCommentActivity;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookListActivity;
import com.pelverix.activity.LoginActivityNew;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.MessageCenterActivity;
import com.pelverix.activity.MyAccountActivity;
import com.pelverix.activity.MyVouchersActivity;
import com.pelverix.activity.OpenVipActivity;
import com.pelverix.activity.PersonHomePageActivityNew;
import com.pelverix.activity.R1Activity;
import com.pelverix.activity.SettingActivity;
import com.pelverix.activity.TaskCenterActivityNew;
import com.pelverix.activity.UserCloudBookShelfCategoryActivity;
import com.pelverix.activity.UserExperienceActivityNew;
import com.pelverix.activity.UserNotesListActivity;
import com.pelverix.activity.UserOwnBookListActivity;
import com.pelverix.activity.VIPZoneActivity;
import com.pelverix.activity.WebViewActivity;
import com.pelverix.adapter.UserCenterAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.AppContast;
import com.pelverix.model.Book;
import com.pelverix.model.MsgItem;
import com.pelverix.model.TaskItemExtraInfo;
import com.pelverix.model.UpdateProgressParam;
import com.pelverix.model.User;
import com.pelverix.model.UserCenterItem;
import com.pelverix.model.UserCenterItem.Item_Type;
import com.pelverix.model.VipInfo;
import com.pelverix.service.SettingService;
import com.pelverix.task.ContextAsyncTask;
import com.pelverix.task.LoadUserBuyTask;
import com.pelverix.task.SyncProgressTask;
import com.pelverix.task.LoadUserTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserUtil;
import com.pelverix.util.BlurUtil;
import com.pelverix.util.AnalyticsUtil;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import com.pelverix.util.UrlUtil;

import com.pelverix.task.MessageTask;

import com.pelverix.holder.ItemHolder;
import com.pelverix.net.ServerHost;

public class UserCenterFragment extends SuperFragment implements View.OnClickListener {

    /**
     * Each constant below takes the next counter value in declaration order, so
     * ITEM_MESSAGE_CENTER is 100, ITEM_TASK_CENTER 101 and so on up to ITEM_ACTIVITY_TEST at 111.
     * Reordering these lines renumbers the ids that onItemClick compares against
     * UserCenterItem.getItemId.
     */
    private static final AtomicInteger ID_COUNTER = new AtomicInteger(100);

    private static final int ITEM_MESSAGE_CENTER = ID_COUNTER.getAndIncrement();

    private static final int ITEM_TASK_CENTER = ID_COUNTER.getAndIncrement();

    private static final int ITEM_BOOK_LIST = ID_COUNTER.getAndIncrement();

    /**
     * The only public id, with a value of 103.
     */
    public static final int ITEM_VIP = ID_COUNTER.getAndIncrement();

    private static final int ITEM_SETTING = ID_COUNTER.getAndIncrement();

    private static final int ITEM_HELP = ID_COUNTER.getAndIncrement();

    private static final int ITEM_CLOUD_SHELF = ID_COUNTER.getAndIncrement();

    private static final int ITEM_COMMENT = ID_COUNTER.getAndIncrement();

    private static final int ITEM_NOTES = ID_COUNTER.getAndIncrement();

    private static final int ITEM_COLLECT = ID_COUNTER.getAndIncrement();

    private static final int ITEM_EXPERIENCE = ID_COUNTER.getAndIncrement();

    /**
     * onItemClick handles this id by matching the row title rather than the id alone.
     */
    private static final int ITEM_ACTIVITY_TEST = ID_COUNTER.getAndIncrement();


    /**
     * Both codes go to startActivityForResult, and onActivityResult reloads the user for either
     * one on RESULT_OK.
     */
    private final int REQUEST_LOGIN = 1, REQUEST_TEMP_USER_LOGIN = 2;

    ListView listView;

    UserCenterAdapter adapter = null;

    /**
     * Created in onViewCreated before initHeaderView runs, because the header's listeners are set
     * from this field.
     */
    ClickHandler clickHandler = null;

    CircleImageView userIconView;

    TextView userNameView;

    View headerView;

    //跟余额样式相关的

    TextView goldNumView;

    TextView couponView;

    TextView vipDaysView;

    TextView tipsView;

    View rechargeView;

    View accountLayout;

    View coinLayout;

    View couponLayout;

    View vipLayout;

    View backView;

    //临时用户提示

    View tempUserLayout;

    View tempUserLoginView;

    View headLayout;

    ImageView vipFlagView;


    /**
     * Set when a LoadUserTask starts and cleared in its onFinally. A load without a progress
     * dialog is skipped while this is set.
     */
    private final AtomicBoolean loadingUser = new AtomicBoolean();

    /**
     * Static, so one in-flight balance load blocks balance loads from every instance of this
     * fragment until its onFinally clears the flag.
     */
    private static volatile boolean loadingBalance = false;//获取用户余额后台Task工作标志

    /**
     * Together with loadingBalance, lets at most one balance task start per 2000 ms from this
     * instance.
     */
    private volatile long lastBalanceLoadTime = 0;//上次启动获取用户余额Task的时间

    /**
     * Id of the user last drawn in the header. A different id on the next update counts as an
     * account switch.
     */
    private String lastUserId = null;

    /**
     * Normalized URL of the last avatar that downloaded to a non-null bitmap. showUserIcon skips
     * the download when the URL is unchanged, and onDestroyView resets this so a recreated view
     * downloads again.
     */
    private String loadedIconUrl;

    /**
     * Cropped, blurred bitmap currently used as the header background. This fragment owns it and
     * recycles it when it is replaced or when the view is destroyed.
     */
    Bitmap headBitmap = null;

    /**
     * Passed with the avatar view to MainActivity.loadUserIcon.
     */
    private final StringBuffer iconLoadBuffer = new StringBuffer("");

    /**
     * Stays true until a message check finds at least one unread message. While it is true, every
     * onResume starts a message load.
     */
    private boolean firstCheckMessage = true;

    /**
     * Set when a MessageTask starts and cleared in its onFinally, so overlapping message loads are
     * skipped.
     */
    private volatile boolean loadingMessages = false;

    /**
     * Header height in pixels. setHeadBackground uses it to decide how many rows of the blurred
     * bitmap to keep.
     */
    int headHeight = 0;

    private void initViews(View root) {
        // The list view is the only view taken from the fragment layout; every other view comes
        // from the inflated header.
        listView = (ListView) root.findViewById(R.id.fg_user_center_list_view);
    }

    @Override
    protected int getContentView() {
        return R.layout.fg_user_center;
    }

    /**
     * Order matters here. The click handler must exist before initHeaderView attaches it, and the
     * header must be added before setAdapter, which ListView requires on older platforms. The
     * items go in after the adapter is attached, and the first user load is started last.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        clickHandler = new ClickHandler(this);
        listView.setOnItemClickListener(clickHandler);
        adapter = new UserCenterAdapter(getActivity());
        initHeaderView();
        listView.setAdapter(adapter);
        initItems();
        loadUser(false, true);
        // Set only while still zero, so a view recreated on the same fragment instance keeps the
        // first value (145 dp converted to pixels).
        if (headHeight == 0) {
            headHeight = ScreenUtil.dip2px(getActivity(), 145.0F);
        }
    }

    /**
     * Looks up the platform dimension by name and returns 0 if it is absent. The header child uses
     * the result as top padding so its content sits below the status bar.
     */
    protected int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier(
                "status_bar_height",
                "dimen",
                "android");
        if (resourceId != 0) {
            return getResources().getDimensionPixelOffset(resourceId);
        }
        return 0;
    }

    private void initHeaderView() {
        headerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_user_center_header, null);
        headLayout = headerView.findViewById(R.id.fg_user_center_user_head_layout);
        // The padding goes on the child, so the head layout's blurred background still extends
        // under the status bar.
        headerView.findViewById(R.id.fg_user_center_user_head_layout_child).setPadding(0, getStatusBarHeight(), 0, 0);
        vipFlagView = (ImageView) headerView.findViewById(R.id.fg_usre_center_head_flag_iv);
        tempUserLayout = headerView.findViewById(R.id.layout_user_center_header_tmp_user);
        tempUserLoginView = headerView.findViewById(R.id.layout_user_center_header_tmp_user_login);
        tempUserLoginView.setOnClickListener(clickHandler);
        User user = UserUtil.getUser();
        // The temp-user prompt shows both when nobody is signed in and when the user is a
        // temporary account. updateUserInfo repeats this check on every refresh.
        if (user != null && !user.isTempUser()) {
            tempUserLayout.setVisibility(View.GONE);
        } else {
            tempUserLayout.setVisibility(View.VISIBLE);
        }
        headerView.setOnClickListener(clickHandler);
        String a9 = UserUtil.getAppConfig().getA9();
        tipsView = (TextView) headerView.findViewById(R.id.fg_usre_center_head_view_tips_view);
        // An empty config value leaves the layout's own text. EVENT_TYPE_58 reapplies this value
        // later.
        if (StringUtil.isNotEmpty(a9)) {
            tipsView.setText(a9);
        }
        rechargeView = headerView.findViewById(R.id.fg_usre_center_head_view_recharge);
        rechargeView.setOnClickListener(clickHandler);
        backView = headerView.findViewById(R.id.fg_user_center_user_back_iv);
        backView.setOnClickListener(clickHandler);
        accountLayout = headerView.findViewById(R.id.fg_usre_center_head_view_account_layout);
        accountLayout.setOnClickListener(clickHandler);
        coinLayout = headerView.findViewById(R.id.fg_usre_center_head_view_account_coin_layout);
        coinLayout.setOnClickListener(clickHandler);
        couponLayout = headerView.findViewById(R.id.fg_usre_center_head_view_account_coupon_layout);
        couponLayout.setOnClickListener(clickHandler);
        vipLayout = headerView.findViewById(R.id.fg_usre_center_head_view_account_vip_layout);
        vipLayout.setOnClickListener(clickHandler);
        goldNumView = (TextView) headerView.findViewById(R.id.item_user_center_gold_num_tv);
        couponView = (TextView) headerView.findViewById(R.id.item_user_center_coupon_tv);
        vipDaysView = (TextView) headerView.findViewById(R.id.item_user_center_vip_tv);
        // Inflating with a null parent gives the header no layout params, so new ones are created:
        // -1 is MATCH_PARENT width and -2 is WRAP_CONTENT height, which are the AbsListView params
        // a list header needs.
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) headerView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new AbsListView.LayoutParams(-1, -2);
        } else {
            layoutParams.height = -2;
        }
        headerView.setLayoutParams(layoutParams);
        {
            userIconView = (CircleImageView) headerView
                    .findViewById(R.id.fg_usre_center_head_view);
            userNameView = (TextView) headerView.findViewById(R.id.fg_usre_center_user_name);
            userIconView.setOnClickListener(clickHandler);
            userNameView.setOnClickListener(clickHandler);
        }
        // This header shifts every list position by one, and onItemClick subtracts the shift.
        listView.addHeaderView(headerView);
    }

    /**
     * Only successful logins matter here. Both request codes reload the user with loadingKeep set,
     * as on first view creation, but only the temp-user prompt logs the completion event.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_LOGIN || requestCode == REQUEST_TEMP_USER_LOGIN) {
                if (requestCode == REQUEST_TEMP_USER_LOGIN)
                    AnalyticsUtil.onEvent("Person_Login_Done");
                loadUser(false, true);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both image holders are cleared before headBitmap is recycled, so no view keeps drawing a
        // recycled bitmap.
        userIconView.setImageBitmap(null);
        headLayout.setBackgroundDrawable(null);
        loadedIconUrl = null;
        if (headBitmap != null) {
            headBitmap.recycle();
            headBitmap = null;
        }

    }

    /**
     * A call with showProgress starts a new task even if one is already running. Otherwise a call
     * is skipped while loadingUser is set. loadingKeep is passed straight to the task.
     */
    private void loadUser(final boolean showProgress, final boolean loadingKeep) {
        if (getActivity() == null)
            return;
        if (showProgress || !loadingUser.get()) {
            loadingUser.set(true);
            LoadUserTask loadUserTask = new LoadUserTask(getActivity(),
                    showProgress) {
                @Override
                protected void onSuccess(User t) throws Exception {
                    handleUser((User) t);
                }

                // For a real signed-in user this starts a silent progress sync, at most once per
                // user id per process, as decided by needSyncProgress.
                protected void handleUser(User user) throws Exception {
                    if (user != null) {
                        if (needSyncProgress()) {
                            if (!user.isTempUser()) {
                                syncProgress(false);
                            }
                        }
                    }
                }

                // Runs whether the load succeeded or failed. It reads the stored user rather than
                // the task result, redraws the header, and then chains a balance load for that
                // user id.
                @Override
                protected void onFinally() throws RuntimeException {
                    loadingUser.set(false);
                    UserCenterFragment.this.closeProgressDialog();
                    User user = UserUtil.getUser();
                    updateUserInfo(user);
                    if (user != null)
                        loadUserBalance(user.getUserID());
                }

            };
            loadUserTask.setLoadingKeep(loadingKeep);
            loadUserTask.execute();
        }
    }

    /**
     * Skipped when a balance load is in flight or one started less than 2000 ms ago. For example,
     * a start at 10000 ms followed by a call at 11500 ms is dropped (1500 < 2000), while a call at
     * 12100 ms proceeds once loadingBalance is false.
     */
    private void loadUserBalance(final String userId) {
        if (getActivity() == null) {
            return;
        }

        if (loadingBalance || System.currentTimeMillis() - lastBalanceLoadTime < 2000L)
            return;

        loadingBalance = true;
        lastBalanceLoadTime = System.currentTimeMillis();

        LoadUserBuyTask task = new LoadUserBuyTask(getActivity(), userId) {
            @Override
            protected void onSuccess(Object t) throws Exception {
                handleUser((User) t);
            }

            protected void handleUser(User user) throws Exception {
                // A null result makes updateUserInfo fall back to the stored user.
                updateUserInfo(user);
            }

            @Override
            protected void onException(Exception ex) throws RuntimeException {
                super.onException(ex);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Cleared in onFinally so that a failed load also releases the flag.
                loadingBalance = false;
            }
        };
        task.execute();
    }

    /**
     * Given null, it falls back to the stored user. If there is still none, it shows the login
     * prompt and default avatar and rebuilds the background from the default drawable. Otherwise
     * it fills in the VIP flag, the task dot, the balances and the name, and then the avatar.
     */
    private void updateUserInfo(User user) {
        if (user == null) {
            user = UserUtil.getUser();
        }
        if (user != null && !user.isTempUser()) {
            tempUserLayout.setVisibility(View.GONE);
        } else {
            tempUserLayout.setVisibility(View.VISIBLE);
        }
        if (user == null) {
            userNameView.setText("点击登录");
            boolean noUserIcon = setDefaultIconIfEmpty(null, userIconView);
            if (noUserIcon) {
                setHeadBackground((Bitmap) null);
            }
        } else {
            VipInfo vipInfo = UserUtil.getVipInfo();
            // The flag gets one tint when the VIP info reports more than zero days and another
            // tint otherwise.
            if (vipInfo != null && vipInfo.getVipFreeTime() > 0) {
                vipFlagView.setColorFilter(-682183);
            } else {
                vipFlagView.setColorFilter(-3026479);
            }
            updateTaskReadPoint(user);
            // The cast to int drops any fractional part of the gold amount.
            int androidGoldNum = (int) user.getAndroidGoldNum();
            String targetText = androidGoldNum + "";
            goldNumView.setText(targetText);
            vipDaysView.setText(getVipDays() + "");
            String couponTargetText = user.getCoupon() + "";
            couponView.setText(couponTargetText);
            String tempNickName = user.getTempNickNameBy();
            userNameView.setText(tempNickName.trim());
            boolean isSwitchUser = false;
            // A switch counts only when a previous id exists and differs ignoring case, so the
            // first display never triggers a list refresh.
            if (StringUtil.isNotEmpty(lastUserId) && !lastUserId.equalsIgnoreCase(user.getUserID())) {
                isSwitchUser = true;
            }
            if (isSwitchUser) {
                adapter.notifyDataSetChanged();
            }
            lastUserId = user.getUserID();
            // With no icon URL, the old avatar is cleared and setDefaultIconIfEmpty always returns
            // true here, so the background is rebuilt from the default drawable.
            if (StringUtil.isEmpty(user.getUserIconURL())) {
                userIconView.setImageBitmap(null);
                boolean noUserIcon = setDefaultIconIfEmpty(user, userIconView);
                if (noUserIcon) {
                    setHeadBackground((Bitmap) null);
                }
            } else {
                showUserIcon(user);
            }
        }
    }

    //获取VIP天数
    private long getVipDays() {
        VipInfo info = UserUtil.getVipInfo();
        if (info != null) {
            return info.getVipFreeTime();
        } else {
            return 0;
        }
    }

    /**
     * The task-center dot is hidden once the tasks for this user id are finished and shown
     * otherwise. count works as a flag that becomes 1 when the dot's visibility changed, and only
     * then is the adapter notified. For example, a dot that was false and is set true for
     * unfinished tasks triggers one refresh, while an unchanged dot triggers none.
     */
    private void updateTaskReadPoint(User user) {
        if (adapter != null) {
            boolean isFinishedTask = TaskCenterActivityNew.isTaskFinished(user.getUserID());
            int count = 0;
            for (ItemHolder h : adapter.getItems()) {
                UserCenterItem i = (UserCenterItem) h.getData();
                if (i.getItemId() == ITEM_TASK_CENTER) {
                    // Relies on initItems giving every task-center row a TaskItemExtraInfo extra.
                    TaskItemExtraInfo info = (TaskItemExtraInfo) i.getExtra();
                    boolean showBefore = info.isShowReadPoint();
                    if (isFinishedTask) {
                        info.setShowReadPoint(false);
                    } else {
                        info.setShowReadPoint(true);
                    }
                    boolean showAfter = info.isShowReadPoint();
                    if (count == 0) {
                        count = showBefore != showAfter ? 1 : 0;
                    }
                }
            }
            if (count != 0) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The cache file name is "user_" plus the MD5 of the normalized URL with a .jpgx suffix, so
     * the same URL always maps to the same file in the image cache dir. The download is skipped
     * when the URL matches loadedIconUrl.
     */
    private void showUserIcon(User user) {
        if (user != null) {
            boolean noUserIcon = setDefaultIconIfEmpty(user, userIconView);
            if (noUserIcon) {
                setHeadBackground((Bitmap) null);
            } else {
                String userIconURL = user.getUserIconURL();
                if (StringUtil.isNotEmpty(userIconURL)) {
                    String _url = UrlUtil.normalizeUrl(userIconURL);
                    String iconImagePath = "user_" + MD5Util.toMd5(_url)
                            + ".jpgx";
                    iconImagePath = PathUtil.getImageCacheDir() + iconImagePath;
                    if (!_url.equals(loadedIconUrl)) {
                        ImageLoadTask task = new ImageLoadTask(getActivity(),
                                _url, iconImagePath) {

                            @Override
                            protected void onSuccess(Bitmap t) throws Exception {
                                super.onSuccess(t);
                                // setHeadBackground recycles the bitmap it is given, so t cannot
                                // be used after this call.
                                setHeadBackground(t);
                                // Recorded only for a non-null bitmap, so a failed download is
                                // retried on the next refresh.
                                if (t != null) {
                                    loadedIconUrl = getUrl();
                                }
                            }

                            @Override
                            protected void onException(Exception ex)
                                    throws RuntimeException {
                                // A failed download falls back to a background blurred from the
                                // default drawable.
                                setHeadBackground((Bitmap) null);
                            }

                        };
                        task.execute();
                        // The circular avatar view is filled through MainActivity. The task above
                        // only feeds the blurred header background.
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).loadUserIcon(userIconView, iconLoadBuffer);
                        }
                    }
                }
            }
        }
    }

    /**
     * Static, so it holds across instances for the whole process.
     */
    private static volatile String progressSyncedUid = null;

    /**
     * Progress is synced once per signed-in account in a run: true for a real user not synced yet.
     */
    private boolean needSyncProgress() {
        User u = UserUtil.getUser();
        String uid = u == null || u.isTempUser() ? null : u.getUserID();
        if (uid == null || uid.equals(progressSyncedUid)) {
            return false;
        }
        // The id is recorded before the sync runs, so each account gets one attempt per process
        // even if that attempt fails.
        progressSyncedUid = uid;
        return true;
    }

    /**
     * With showProgress false, as in its only caller, no dialog opens. onFinally still closes any
     * dialog, and showErrorTip returning false suppresses the task's error tip.
     */
    private void syncProgress(final boolean showProgress) {
        if (showProgress)
            showProgressDialog("同步中...");
        new SyncProgressTask(getActivity()) {

            @Override
            protected void onSuccess(Object t) throws Exception {
                List<UpdateProgressParam> list = (List<UpdateProgressParam>) t;
                handleProgress(list);
            }

            protected void handleProgress(List<UpdateProgressParam> list)
                    throws Exception {

            }

            @Override
            protected boolean showErrorTip() {
                return false;
            }

            @Override
            protected void onFinally() throws RuntimeException {
                UserCenterFragment.this.closeProgressDialog();
            }
        }.execute();

    }

    /**
     * The target opens only from onSuccess of a ContextAsyncTask. If that task does not succeed,
     * nothing is opened.
     */
    private void startActivityAfterTask(final Intent target) {
        new ContextAsyncTask(getActivity()) {
            @Override
            protected void onSuccess(Void t) throws Exception {
                super.onSuccess(t);
                UserCenterFragment.this.startActivity(target);
            }
        }.execute();
    }

    /**
     * A static class that holds the fragment only weakly, so pending clicks and task callbacks do
     * not keep it alive. One instance serves both header view clicks and list row clicks.
     */
    private static class ClickHandler implements View.OnClickListener,
            AdapterView.OnItemClickListener {

        WeakReference<UserCenterFragment> fragmentRef = null;

        public ClickHandler(UserCenterFragment f) {
            this.fragmentRef = new WeakReference<UserCenterFragment>(f);
        }

        private Activity getActivitySafe() {
            // No null check here. Callers first confirm that fragmentRef still holds the fragment.
            return fragmentRef.get().getActivity();
        }

        @Override
        public void onClick(View v) {
            UserCenterFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // Dispatch compares the clicked view by identity with the header views stored in
                // the fragment.
                if (v == fragment.tempUserLoginView) {
                    fragment.startActivityForResult(
                            LoginActivityNew.getLaunchIntent(fragment.getActivity()), fragment.REQUEST_TEMP_USER_LOGIN);
                    AnalyticsUtil.onEvent("Person_Login");
                } else if (v == fragment.backView) {
                    if (fragment.getActivity() instanceof MainActivity) {
                        ((MainActivity) fragment.getActivity()).closeMenu();
                    }
                } else if (fragment.rechargeView == v) {
                    fragment.startActivity(R1Activity.createIntentFromPage(getActivitySafe(), "个人中心"));
                    AnalyticsUtil.onEventWithContext(getActivitySafe(), "Person_Recharge");
                } else if (v == fragment.coinLayout) {
                    AnalyticsUtil.onLabelEvent("Person_Balance", "金币");
                    fragment.startActivity(R1Activity.createIntentFromPage(getActivitySafe(), "个人中心"));
                } else if (v == fragment.couponLayout) {
                    AnalyticsUtil.onLabelEvent("Person_Balance", "代金券");
                    fragment.startActivity(MyVouchersActivity.createIntent((Context) getActivitySafe()));
                } else if (v == fragment.vipLayout) {
                    AnalyticsUtil.onLabelEvent("Person_Balance", "VIP天数");
                    fragment.startActivity(OpenVipActivity.createIntent(getActivitySafe(), "个人中心-1"));
                } else if (v == fragment.headerView) {
                    // 点击头部空白处不做处理
                } else if (v == fragment.accountLayout) {
                    fragment.startActivity(MyAccountActivity.createIntent((Context) getActivitySafe()));
                    AnalyticsUtil.onEventWithContext(getActivitySafe(), "Person_Account");
                } else if (v == fragment.userNameView
                        || v == fragment.userIconView) {
                    // When nobody is signed in, this starts a login whose result reloads the user.
                    // Otherwise it opens the person home page for the current user id.
                    if (UserUtil.getUser() == null) {
                        fragment.startActivityForResult(
                                LoginActivityNew.getLaunchIntent(getActivitySafe()), fragment.REQUEST_LOGIN);
                    } else {
                        User user = UserUtil.getUser();
                        String userId = user == null ? "" : user.getUserID();
                        fragment.startActivity(PersonHomePageActivityNew.createIntent(getActivitySafe(), userId));
                    }
                }
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, final View view,
                                int position, long id) {
            UserCenterFragment f = fragmentRef.get();
            if (f != null) {
                // List positions count the header, so with one header a tap on the first row
                // arrives as 1 and becomes 0. The bounds check drops taps on the header itself and
                // on anything past the adapter's items.
                position = position - f.listView.getHeaderViewsCount();
                if (position < 0 || position >= f.adapter.getCount())
                    return;
                UserCenterAdapter adapter = f.adapter;
                UserCenterItem item = (UserCenterItem) adapter.getItemHolder(position).getData();
                // Spacer rows (empty_line and empty_line_max) fall into an empty branch below, so
                // tapping them does nothing.
                if (item.getItemId() == ITEM_COMMENT) {
                    AnalyticsUtil.onEvent("Person_Comment");
                    f.startActivity(BookClubMyCommentActivity.newIntent((Context) getActivitySafe()));
                } else if (item.getItemType() == Item_Type.empty_line
                        || item.getItemType() == Item_Type.empty_line_max) {
                } else if (item.getItemId() == ITEM_TASK_CENTER) {
                    f.startActivity(TaskCenterActivityNew.createIntent((Context) getActivitySafe()));
                    AnalyticsUtil.onEventWithContext(getActivitySafe(), "Person_Task");
                } else if (item.getItemId() == ITEM_BOOK_LIST) {
                    f.startActivityAfterTask(UserOwnBookListActivity.createIntent((Context) getActivitySafe()));
                    AnalyticsUtil.onEventWithContext(getActivitySafe(), "Person_Booklist");
                } else if (item.getItemId() == ITEM_CLOUD_SHELF) {

                    // The fragment is fetched again from the weak reference when the task
                    // finishes, because it is used only after the task succeeds.
                    new ContextAsyncTask(getActivitySafe()) {
                        @Override
                        protected void onSuccess(Void t) throws Exception {
                            super.onSuccess(t);
                            fragmentRef.get().startActivity(UserCloudBookShelfCategoryActivity.createIntent((Context) getActivitySafe()));
                            AnalyticsUtil.onEventWithContext(getActivitySafe(), "Person_Cloud");
                        }
                    }.execute();
                } else if (item.getItemId() == ITEM_SETTING) {
                    f.startActivity(SettingActivity.createIntent((Context) getActivitySafe()));
                    AnalyticsUtil.onEvent("Setting_PV");
                } else if (item.getItemId() == ITEM_HELP) {
                    AnalyticsUtil.onEvent("Person_Help");
                    // The help page URL is built by ServerHost from the given path.
                    f.startActivity(WebViewActivity.createIntent(getActivitySafe(), "帮助与反馈",
                            ServerHost.url("/WebResource/page/spa/qa.html?hostsdk=unshareable"), false));
                } else if (item.getItemId() == ITEM_VIP) {
                    f.startActivity(VIPZoneActivity.createIntent((Context) getActivitySafe()));
                    AnalyticsUtil.onEventWithContext(getActivitySafe(), "Person_VIP");
                } else if (item.getItemId() == ITEM_ACTIVITY_TEST) {
                    // Titles other than the two matched here do nothing.
                    String title = item.getTitle();
                    if ("心愿书单".equals(title)) {
                        Book book = new Book();
                        // Opens book details for one fixed book id.
                        book.setBookID("01dd97f3b3154e37a7cdec978ba1a6ea");
                        f.startActivity(BookDetailsActivity.buildIntent(getActivitySafe(), book,
                                UserCenterFragment.class.getSimpleName()));
                    } else if ("活动测试".equals(title)) {
                        f.startActivity(BarHasSharedWebActivity.createIntent3(getActivitySafe(), title, ServerHost.url("/webapp/page/test.html"), false));
                    }
                } else if (item.getItemId() == ITEM_NOTES) {
                    f.startActivity(UserNotesListActivity.createIntent((Context) getActivitySafe()));
                    AnalyticsUtil.onEventWithContext(getActivitySafe(), "Person_Note");
                } else if (item.getItemId() == ITEM_COLLECT) {
                    f.startActivityAfterTask(BookListActivity.createIntent((Context) getActivitySafe()));
                    AnalyticsUtil.onEventWithContext(getActivitySafe(), "Person_Collect");
                } else if (item.getItemId() == ITEM_EXPERIENCE) {
                    new ContextAsyncTask(getActivitySafe()) {
                        @Override
                        protected void onSuccess(Void t) throws Exception {
                            super.onSuccess(t);
                            fragmentRef.get().startActivity(UserExperienceActivityNew.createIntent((Context) getActivitySafe()));
                            AnalyticsUtil.onEventWithContext(getActivitySafe(), "Person_Exp");
                        }
                    }.execute();
                } else if (item.getItemId() == ITEM_MESSAGE_CENTER) {
                    f.startActivity(MessageCenterActivity.createIntent((Context) getActivitySafe()));
                    AnalyticsUtil.onEventWithContext(getActivitySafe(), "Person_Msg");
                }
            }
        }
    }

    /**
     * Messages are checked only until the first check finds unread ones. When the stored flag says
     * nothing is unread, the message dot is cleared first. The user is reloaded quietly on every
     * resume in both branches.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (firstCheckMessage) {
            loadMessages();
        }
        if (!UserUtil.hasUnreadMessage()) {
            for (ItemHolder h : adapter.getItems()) {
                UserCenterItem i = (UserCenterItem) h.getData();
                if (i.getItemId() == ITEM_MESSAGE_CENTER) {
                    // Like the task row, the message row carries a TaskItemExtraInfo from
                    // initItems.
                    TaskItemExtraInfo info = (TaskItemExtraInfo) i.getExtra();
                    info.setShowReadPoint(false);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
            loadUser(false, false);
        } else {
            loadUser(false, false);
        }
    }

    /**
     * Unread count is the total minus the messages MessageTask reports as read by id. For example,
     * 5 messages with 2 read give 3, so the dot shows and 3 is posted with EVENT_TYPE_60. A null
     * or empty list returns early and posts no event.
     */
    private void loadMessages() {
        if (!loadingMessages) {
            loadingMessages = true;
            new MessageTask(getActivity()) {
                @Override
                protected void onSuccess(Object t) throws Exception {
                    handleMessages((List<MsgItem>) t);
                }

                protected void handleMessages(List<MsgItem> messages)
                        throws Exception {
                    super.onSuccess(messages);
                    if (messages == null || messages.size() == 0)
                        return;
                    int unReadSize = messages.size();
                    for (MsgItem mi : messages) {
                        if (MessageTask.isMessageRead(mi.getId()))
                            unReadSize--;
                    }
                    for (ItemHolder h : adapter.getItems()) {
                        UserCenterItem i = (UserCenterItem) h.getData();
                        if (i.getItemId() == ITEM_MESSAGE_CENTER) {
                            TaskItemExtraInfo info = (TaskItemExtraInfo) i
                                    .getExtra();
                            if (unReadSize == 0) {
                                info.setShowReadPoint(false);
                            } else {
                                info.setShowReadPoint(true);
                            }
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    BaseEvent event = new BaseEvent(Location.any, SettingService.EVENT_TYPE_60);
                    event.setData(unReadSize);
                    // The first check that finds unread messages also sets the new-message flag
                    // and clears firstCheckMessage, which stops onResume from checking again.
                    if (unReadSize > 0) {
                        if (firstCheckMessage) {
                            UserUtil.setNewMessageFlag(true);
                            firstCheckMessage = false;
                        }
                        UserUtil.setHasUnreadMessage(true);
                    } else {
                        UserUtil.setHasUnreadMessage(false);
                    }
                    UserCenterFragment.this.sendEvent(event);
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    loadingMessages = false;
                }
            }.execute();
        }
    }

    /**
     * Returns true when it drew the default icon, meaning there is no user or the icon URL is
     * empty. Callers then rebuild the header background from the default drawable.
     */
    public static boolean setDefaultIconIfEmpty(User user, ImageView view) {
        boolean noUserIcon = false;
        if (user == null || StringUtil.isEmpty(user.getUserIconURL())) {
            view.setImageResource(R.drawable.ic_user_default);
            noUserIcon = true;
        }
        return noUserIcon;
    }

    /**
     * EVENT_TYPE_17 reloads the user and messages, EVENT_TYPE_36 reloads the user quietly, and
     * EVENT_TYPE_35 reloads with a progress dialog, which starts even if a load is running.
     * EVENT_TYPE_58 reapplies the tips text on the UI thread, with a null check because the event
     * may arrive before the header exists.
     */
    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        if (event.getWhat() == SettingService.EVENT_TYPE_17) {
            loadUser(false, false);
            loadMessages();
        } else if (event.getWhat() == SettingService.EVENT_TYPE_36) {
            loadUser(false, false);
        } else if (event.getWhat() == SettingService.EVENT_TYPE_35) {
            loadUser(true, false);
        } else if (event.getWhat() == SettingService.EVENT_TYPE_58) {
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    String a9 = UserUtil.getAppConfig().getA9();
                    if (StringUtil.isNotEmpty(a9) && tipsView != null) {
                        tipsView.setText(a9);
                    }
                }
            });
        }
    }

    /**
     * Left empty. Header clicks go to ClickHandler instead.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * 初始化fragment列表
     */
    private void initItems() {
        // Rebuilds the rows from scratch, with empty_line_max spacers between entries. The message
        // and task rows get a TaskItemExtraInfo with the dot hidden, since the dot-update code
        // casts their extras to that type. A build-info row is added at the end only when debug
        // info is enabled.
        adapter.clearItems();
        adapter.addItem(new UserCenterItem(Item_Type.empty_line_max), null);
        adapter.addItem(new UserCenterItem(Item_Type.vip, R.drawable.ic_user_center_vip, "我的VIP", ITEM_VIP), null);
        adapter.addItem(new UserCenterItem(Item_Type.empty_line_max), null);
        UserCenterItem i = new UserCenterItem(
                Item_Type.task_center, R.drawable.ic_user_center_msg, "消息中心",
                ITEM_MESSAGE_CENTER);
        TaskItemExtraInfo info = new TaskItemExtraInfo();
        info.setShowReadPoint(false);
        i.setExtra(info);
        adapter.addItem(i, null);
        adapter.addItem(new UserCenterItem(Item_Type.empty_line_max), null);
        i = new UserCenterItem(
                Item_Type.task_center, R.drawable.ic_user_taskcenter, "任务中心",
                ITEM_TASK_CENTER);
        info = new TaskItemExtraInfo();
        info.setShowReadPoint(false);
        i.setExtra(info);
        adapter.addItem(i, null);
        adapter.addItem(new UserCenterItem(Item_Type.empty_line_max), null);
        adapter.addItem(new UserCenterItem(
                Item_Type.normal, R.drawable.ic_user_cloud_bf, "我的云书架",
                ITEM_CLOUD_SHELF), null);
        adapter.addItem(new UserCenterItem(Item_Type.empty_line_max), null);
        adapter.addItem(new UserCenterItem(Item_Type.normal,
                R.drawable.ic_user_center_help, "帮助与反馈", ITEM_HELP), null);
        adapter.addItem(new UserCenterItem(Item_Type.empty_line_max), null);
        adapter.addItem(new UserCenterItem(Item_Type.normal,
                R.drawable.ic_user_center_setting, "设置", ITEM_SETTING), null);
        adapter.addItem(new UserCenterItem(Item_Type.empty_line_max), null);

        if (SupperActivity.isShowDebugInfo(getActivity())) {
            UserCenterItem ui = new UserCenterItem(Item_Type.empty_item);
            ui.setExtra(SupperApplication.getBuildInfo());
            adapter.addItem(ui, null);
        }

        if (AppContast.isDebugModel()) {
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Blurs an avatar (sample size 20) or, when given null, the default drawable (sample size 1),
     * and crops the result to the header's height. The crop is set as the background and replaces
     * headBitmap. The input bitmap is recycled afterwards, and any exception leaves the background
     * unchanged.
     */
    private void setHeadBackground(Bitmap bitMap) {
        int resId = R.drawable.ic_user_default;
        int sampleSize = 20;
        try {
            if (bitMap == null) {
                BitmapFactory.Options option = new BitmapFactory.Options();
                bitMap = BitmapFactory.decodeResource(getResources(),
                        resId, option);
                sampleSize = 1;
            }
            Bitmap blurred = BlurUtil.blur(getActivity(), sampleSize, bitMap);
            if (blurred != null) {
                int newWidth = blurred.getWidth();
                int newHeight = blurred.getHeight();
                int size = SupperApplication.getScreenWidth();
                // tmp is the blurred height when scaled to screen width, and the next line turns
                // headHeight back into source rows. For example, with 100x100, a screen of 1080
                // and headHeight 435: tmp = 100*1080/100 = 1080, then 100*435/1080 = 40 rows are
                // kept.
                int tmp = newHeight * size / newWidth;
                tmp = newHeight * headHeight / tmp;
                // createBitmap throws if the computed row count exceeds the bitmap's height, and
                // the catch below absorbs that.
                Bitmap back = Bitmap.createBitmap(blurred, 0, 0, blurred.getWidth(), tmp);
                headLayout.setBackgroundDrawable(new BitmapDrawable(back));
                // The old bitmap is recycled only after the new background is set, so the layout
                // never draws a recycled bitmap.
                if (headBitmap != null) {
                    headBitmap.recycle();
                    headBitmap = null;
                }
                headBitmap = back;
                // createBitmap can hand back the same object when the crop covers the whole
                // bitmap, and recycling it then would destroy the new background.
                if (blurred != back) {
                    blurred.recycle();
                }
            }
            if (bitMap != null) {
                bitMap.recycle();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

}
