/*
 * Builds a discovery tab: it runs FoundConfigTask, falls back to LstFoundConfig.defaultGroups()
 * when the task returns nothing or fails, and binds the groups into an ExpandableListView whose
 * groups stay expanded. Before binding, bindGroups inserts an empty spacer entry between each pair
 * of adjacent entries, so the adapter renders those as divider rows and real entries as item rows.
 * A tapped entry is routed by its land type to a fixed screen, to a camera-permission-gated QR
 * scanner, or to LandUtil.dispatchLand. Scan results come back through onActivityResult and open a
 * web page, a scan login or book details. VIP status read in onResume clears entry tips, and
 * onDestroyView releases the adapter and unregisters the tab listener.
 */
package com.pelverix.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.UITask;
import com.core.sdk.dialog.ProxyOnDismissListener;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.activity.BarHasSharedWebActivity;
import com.pelverix.activity.BookClubSpecialActivity;
import com.pelverix.activity.BookCommentBoutiqueActivity;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookSearchActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.SpecialBookListActivity;
import com.pelverix.activity.VIPZoneActivity;
import com.pelverix.base.SuperFragment;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.Found;
import com.pelverix.model.MsgLandModel;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.model.bookdetail.Land;
import com.pelverix.model.resp.LstFoundConfig;
import com.pelverix.service.SettingService;
import com.pelverix.task.FoundConfigTask;
import com.pelverix.task.ScanLoginTask;
import com.pelverix.task.LoginCheckTask2;
import com.pelverix.util.LandUtil;
import com.pelverix.util.UserUtil;
import com.pelverix.util.ThemeUtil;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.util.ChannelManager;
import com.pelverix.util.ImageLoader;
import com.lg.qrcode.sample.CaptureActivity;

import java.util.HashMap;
import java.util.List;

public class BookSearchFragment extends SuperFragment implements View.OnClickListener, ExpandableListView.OnChildClickListener, MainActivity.OnTabChangeListener {

    /**
     * REQUEST_CODE_SCAN links startActivityForResult for the scanner to onActivityResult, and
     * REQUEST_CODE_CAMERA_PERMISSION links the permission request to onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_SCAN = 1;
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 2;

    TextView titleView;
    ImageView rightButton;
    View titleDivider;
    ExpandableListView foundListView;
    View titleBar;

    /**
     * Null before onViewCreated and again after onDestroyView, which is why the task callbacks,
     * onResume and onChildClick all check it before use.
     */
    FoundExpandableAdapter adapter = null;

    /**
     * Updated only in onResume and only when VipInfo exists, so it keeps its previous value when
     * there is none; bindGroups reads it to decide whether to set the VIP tip.
     */
    private boolean isVip = false;

    private void initViews(View root) {

        titleView = (TextView) root.findViewById(R.id.main_tab_bar_layout_title);
        rightButton = (ImageView) root.findViewById(R.id.main_tab_bar_layout_right);
        titleDivider = root.findViewById(R.id.frag_search_bar_line) ;
        foundListView = (ExpandableListView) root.findViewById(R.id.frag_search_list_view);
        titleBar = root.findViewById(R.id.main_tab_bar_rlayout);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_search;
    }

    /**
     * Reacts only to theme changes, and only the title bar background is repainted; the text and
     * icon colours set in onViewCreated are not refreshed here.
     */
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        if (event != null && event.getWhat() == SettingService.WHAT_THEME_CHANGED)
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    titleBar.setBackgroundColor(ThemeUtil.getBarBgColor());
                }
            });
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        // The views must be looked up first, because every following step uses the fields
        // initViews assigns.
        initViews(root);
        titleBar.setBackgroundColor(ThemeUtil.getBarBgColor());
        int nowColor = ThemeUtil.getBarTextColor();
        titleView.setTextColor(nowColor);
        rightButton.setColorFilter(nowColor);
        titleView.setText("发现");
        rightButton.setOnClickListener(this);

        adapter = new FoundExpandableAdapter(getActivity());
        View emptyLayout = MainActivity.createSpacerView(getActivity());
        emptyLayout.setBackgroundColor(0xFFF7F7F7);
        // The footer is added before setAdapter, because on older Android versions ListView
        // rejects footers added after the adapter is set.
        foundListView.addFooterView(emptyLayout);
        foundListView.setAdapter(adapter);
        foundListView.setOnChildClickListener(this);
        // Consuming every group click stops groups from collapsing, so the expandGroup calls in
        // bindGroups keep all children visible.
        foundListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;
            }
        });

        // Loading is asynchronous, so the list stays empty until the task callbacks call
        // bindGroups.
        loadFoundGroups();

        new LoginCheckTask2(getActivity()) {
            @Override
            protected boolean isShowProgress() {
                return false;
            }
        }.execute();

        // Paired with removeTabChangeListener in onDestroyView, so the static registry does not
        // keep a destroyed fragment.
        MainActivity.addTabChangeListener(this);

        updateTitleDividerForChannel();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Any positive VIP free time counts as VIP; for VIP users every bound entry's tip flag is
        // cleared and the list redrawn, and when no groups are bound yet this is skipped and
        // bindGroups applies isVip instead.
        VipInfo vipInfo = UserUtil.getVipInfo();
        if (vipInfo != null) {
            isVip = vipInfo.getVipFreeTime() > 0;
        }
        if (isVip
                && adapter != null
                && adapter.getGroups2() != null) {
            List<LstFoundConfig.Group> groups = adapter.getGroups2();

            for (int i = 0; i < groups.size(); i++) {
                LstFoundConfig.Group group = groups.get(i);
                if (group == null) continue;
                List<Found> founds = group.getGroups();
                if (founds == null || founds.size() == 0) continue;
                for (int j = 0; j < founds.size(); j++) {
                    Found found = founds.get(j);
                    if (found == null) continue;
                    found.setShowTip(false);
                }
            }
            adapter.notifyDataSetChanged();
        }
        updateTitleDividerForChannel();

    }

    // 只在 "wb" 渠道显示标题栏分割线
    private void updateTitleDividerForChannel() {
        // Re-checked on every onResume as well as on view creation; any channel other than exactly
        // "wb", including null, hides the divider.
        String channelStr = ChannelManager.getInstance().getChannel();
        boolean isWB = "wb".equals(channelStr);
        if (isWB)
            titleDivider.setVisibility(View.VISIBLE);
        else titleDivider.setVisibility(View.GONE);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            // release drops the adapter's context and empties its group list, which is the same
            // list the fragment bound, so nothing should use those groups afterward.
            adapter.release();
            adapter = null;
        }
        MainActivity.removeTabChangeListener(this);
    }

    /**
     * Caches the subviews of one item row; getChildView stores it as the row view's tag and reuses
     * it when the row is recycled.
     */
    static class FoundViewHolder {

        private View itemView;

        private ImageView iconView;

        private TextView nameView;

        private TextView descView;

        private View tipView;

        /**
         * The entry last shown by this recycled row, kept so bind can skip reloading an icon the
         * row already shows.
         */
        private Found boundFound;

        public FoundViewHolder(View itemView) {
            this.itemView = itemView;

            iconView = findView(R.id.item_row_list_iv);
            nameView = findView(R.id.item_row_list_tv_name);
            descView = findView(R.id.item_row_list_tv_desc);
            tipView = findView(R.id.item_row_list_tv_tip);
        }

        public void bind(final Found found) {
            if (found == null) {
                return;
            }
            nameView.setText(found.getTitle());
            descView.setText(found.getDesc());
            if (found.isShowTip()) {
                tipView.setVisibility(View.VISIBLE);
            } else {
                tipView.setVisibility(View.INVISIBLE);
            }

            // Example: a row that showed icon "x" and is rebound to an entry with icon "x" keeps
            // its image; icon "y" or an empty previous icon triggers loadIcon, so an empty icon
            // always reapplies the placeholder.
            String boundIcon = boundFound == null ? "" : boundFound.getIcon();
            String nowIcon = found.getIcon();
            if (StringUtil.isEmpty(boundIcon) || !boundIcon.equals(nowIcon)) {
                loadIcon(nowIcon);
            }
            boundFound = found;
        }

        /**
         * Returns null when the row view is missing or the id is 0; the result is cast to whatever
         * view type the caller assigns it to.
         */
        private <V extends View> V findView(int viewId) {
            V result = null;

            if (itemView != null && viewId != 0) {
                result = itemView.findViewById(viewId);
            }

            return result;
        }

        /**
         * An empty icon shows the error drawable with a tint; otherwise ImageLoader loads the
         * image under the key "found_" plus the icon string, with the same drawable as fallback.
         */
        private void loadIcon(String icon) {
            if (StringUtil.isEmpty(icon)) {
                iconView.setImageResource(R.drawable.err_request);
                iconView.setColorFilter(0xff9ac5ef);
            } else {
                ImageLoader.loadImage(icon, "found_" + icon, iconView, R.drawable.err_request);
            }
        }
    }

    /**
     * Groups render only as blank 10dp spacers, while children are either divider rows (type 0) or
     * item rows (type 1) chosen by getChildType.
     */
    static class FoundExpandableAdapter extends BaseExpandableListAdapter {

        private List<LstFoundConfig.Group> groups;

        private Context context;

        public FoundExpandableAdapter(Context context) {
            this.context = context;
        }

        /**
         * Returns the live list, not a copy; onResume and onChildClick read and change its Found
         * entries directly.
         */
        public List<LstFoundConfig.Group> getGroups2() {
            return groups;
        }

        /**
         * Only stores the reference and does not notify; bindGroups calls notifyDataSetChanged
         * after expanding the groups.
         */
        public void setGroups(List<LstFoundConfig.Group> groups) {
            this.groups = groups;
        }

        @Override
        public int getGroupCount() {
            return groups == null ? 0 : groups.size();
        }

        /**
         * Returns 0 when the list, the group or its child list is null, so a null group shows no
         * rows.
         */
        @Override
        public int getChildrenCount(int i) {
            int result = 0;
            if (groups != null) {
                LstFoundConfig.Group group = groups.get(i);
                if (group != null) {
                    List<Found> childList = group.getGroups();
                    result = childList == null ? 0 : childList.size();
                }
            }
            return result;
        }

        @Override
        public Object getGroup(int i) {
            return groups == null ? null : groups.get(i);
        }

        @Override
        public Object getChild(int i, int i1) {
            Object result = null;
            if (groups != null) {
                LstFoundConfig.Group group = groups.get(i);
                if (group != null) {
                    List<Found> childList = group.getGroups();
                    result = childList == null ? null : childList.get(i1);
                }
            }
            return result;
        }

        @Override
        public long getGroupId(int i) {
            return i;
        }

        @Override
        public long getChildId(int i, int i1) {
            return i1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = new View(context);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(context, 10.0F)));
            }
            return view;
        }

        @Override
        public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
            // Reuse is correct only because getChildTypeCount reports two types, so the list hands
            // back a recycled view of the same type; only item rows carry a FoundViewHolder tag.
            int type = getChildType(i, i1);
            if (view == null) {
                if (type == 0) {
                    view = LayoutInflater.from(context).inflate(R.layout.layout_search_frag_child_divider, viewGroup, false);
                } else {
                    view = LayoutInflater.from(context).inflate(R.layout.item_row_list, viewGroup, false);
                    view.setTag(new FoundViewHolder(view));
                }
            }
            if (type == 1) {
                FoundViewHolder holder = (FoundViewHolder) view.getTag();
                // No null checks here, since the list asks only for children that getChildrenCount
                // reported.
                LstFoundConfig.Group group = groups.get(i);
                Found found = (Found) group.getGroups().get(i1);
                holder.bind(found);
            }
            return view;
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            return true;
        }

        @Override
        public int getChildType(int i, int i1) {

            LstFoundConfig.Group group = groups.get(i);
            Found found = (Found) group.getGroups().get(i1);
            if (found == null) {
                return 0;
            }
            return found.isEmpty() ? 0 : 1;
        }

        @Override
        public int getChildTypeCount() {
            return 2;
        }

        /**
         * Drops the context and empties the list, so the adapter must not be used again;
         * onDestroyView also sets the field to null.
         */
        public void release() {
            this.context = null;
            if (groups != null) {
                groups.clear();
                groups = null;
            }
        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan is handled, and the scanned text is read from the "result" extra.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SCAN) {
            String scanResult = data.getExtras().getString("result");
            LogUtil.i(tag, "scan code result received");
            handleScanResult(scanResult);
        }

    }

    // 根据扫码的内容来做不同的处理
    private void handleScanResult(String scanResult) {
        if (StringUtil.isEmpty(scanResult)) {
            return;
        }
        if (!scanResult.contains("UserLogin") && !scanResult.contains("ReadBook")) {
            if (scanResult.startsWith("http://") || scanResult.startsWith("https://")) {// 如果是网络链接则打开网页
                startActivity(BarHasSharedWebActivity.createIntent3(getActivity(), "扫一扫", scanResult, false));
            } else {
                ToastUtil.show(getActivity(), "暂时不支持此类操作");
            }
            return;
        }
        if (scanResult.contains("UserLogin")) { // 如果是包含UserLogin则是登录
            // Uri.getQueryParameter returns null when sid is absent, and that null is passed to
            // ScanLoginTask unchanged.
            String sid = Uri.parse(scanResult).getQueryParameter("sid");
            loginWithSid(sid);
            return;
        }


        if (scanResult.contains("ReadBook")) { // 如果是包含ReadBook则打开书籍详情
            // As with sid, a missing bookId reaches BookDetailsActivity as null.
            String bookId = Uri.parse(scanResult).getQueryParameter("bookId");
            startActivity(BookDetailsActivity.buildIntentWithTitle(getActivity(), bookId, "", BookSearchFragment.class.getSimpleName()));
            return;
        }
    }

    // 使用sid来登录
    private void loginWithSid(String sid) {
        new ScanLoginTask(getActivity(), sid) {
            @Override
            protected void onSuccess(Boolean aBoolean) throws Exception {
                super.onSuccess(aBoolean);
                ToastUtil.show(getContext(), "扫码登录成功");
            }
        }.execute();
    }

    @Override
    public void onClick(View view) {
        if (view == rightButton) { // 搜索按钮
            startActivity(BookSearchActivity.createIntent((Context) getActivity()));
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Search_PV", "Discover");
            AnalyticsUtil.onEvent(getActivity(), "Search_PV", map);
        }
    }

    /**
     * A progress dialog is shown in onPreExecute and closed in onFinally, so it closes on success
     * and on failure alike.
     */
    private void loadFoundGroups(){
        new FoundConfigTask(getActivity()){
            @Override
            protected void onPreExecute() throws Exception {
                BookSearchFragment.this.showProgressDialog("");
            }

            protected void onSuccess(List<LstFoundConfig.Group> t) throws Exception {
                super.onSuccess(t);
                // A null adapter means the view was destroyed while the task ran, so the result is
                // dropped instead of bound to released views.
                if (adapter != null) {
                    if (t == null || t.size() == 0) {
                        t = LstFoundConfig.defaultGroups();
                    }
                    bindGroups(t);
                }
            }

            @Override
            protected void onException(Exception ex) throws RuntimeException {
                if (adapter != null) {
                    // Any failure binds the default groups, so the tab never stays blank after
                    // loading.
                    bindGroups(LstFoundConfig.defaultGroups());
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                BookSearchFragment.this.closeProgressDialog();
            }
        }.execute();
    }


    /**
     * Mutates each group's entry list in place and then binds it; it must not run twice on the
     * same lists, or a second round of spacers would be inserted.
     */
    private void bindGroups(List<LstFoundConfig.Group> groups) {

        int groupSize = groups.size();
        for (int i = 0; i < groupSize; i++) {
            LstFoundConfig.Group group = groups.get(i);
            if (group == null) {
                continue;
            }

            List<Found> foundList = group.getGroups();
            if (foundList == null || foundList.size() == 0) {
                continue;
            }

            // Counts the gaps between entries: three entries give 2, so spacers go in at index 1
            // ([A,S,B,C]) and then index 3 ([A,S,B,S,C]); a single entry gives 0 and no spacer.
            int foundSize = foundList.size() - 1;
            if (foundSize > 0) {
                // 在相邻的两个条目之间插入一个空条目作为分隔
                int insertIndex = 1;
                for (int j = 0; j < foundSize; j++) {
                    Found found = new Found();
                    found.setEmpty(true);
                    foundList.add(insertIndex, found);
                    insertIndex += 2;
                }
            }

            // The scan covers spacers too, but only entries with a land are checked, and the loop
            // stops at the first land type 17 entry in each group.
            for (int j = 0; j < foundList.size(); j++) {
                Found found = foundList.get(j);
                if (found == null) {
                    continue;
                }

                Land land = found.getLand();
                if (land == null) {
                    continue;
                }

                int landType = land.getLandType();

                // Land type 17 is the entry onChildClick opens the VIP zone for; for VIP users its
                // tip flag is left as it came.
                if (landType == 17) {
                    // 非VIP用户按设置显示提示
                    if (!isVip) {
                        found.setShowTip(UserUtil.isShowVipTip());
                    }
                    break;
                }
            }
        }

        adapter.setGroups(groups);
        // Groups are expanded by index for every position, including null groups, which simply
        // have no children.
        for (int i = 0; i < groupSize; i++) {
            foundListView.expandGroup(i);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == 0) {
                startActivityForResult(CaptureActivity.createIntent(getActivity()), REQUEST_CODE_SCAN);
            } else {
                // Should we show an explanation?
                if (permissions.length > 0 && shouldShowRequestPermissionRationale(permissions[0])) {
					ToastUtil.show(getActivity(), "获取权限失败，将不能使用“扫一扫”功能！");
                }else{
                    String appName = getResources().getString(R.string.app_name);
                    SupperActivity.showNoticeDialog(getActivity(), "提示", "未获取到权限。请在设置->应用->" + appName + "->权限->相机，手动开启！", "确定", null, null);
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onTabSelected(int tabIndex) {

    }

    @Override
    public int getTabIndex() {
        return 3;
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
        boolean result = false;

        if (adapter != null
                && adapter.getGroups2() != null) {
            LstFoundConfig.Group group = adapter.getGroups2().get(groupPosition);
            if (group == null
                    || group.getGroups() == null
                    || group.getGroups().size() == 0) {
                return result;
            }
            Found found = group.getGroups().get(childPosition);
            if (found == null) {
                return result;
            }
            Land land = found.getLand();
            if (land == null) {
                return result;
            }
            int landType = land.getLandType();

            switch (landType) {
                case 3: {
                    startActivity(BookClubSpecialActivity.newSeekIntent(getActivity(),"书荒互助区"));
                    AnalyticsUtil.onEvent(getActivity(), "Discover_Help");
                    break;
                }
                case 17: {
                    startActivity(VIPZoneActivity.createIntent((Context) getActivity()));
                    // The tip is cleared on the entry and UserUtil.closeVipTip is called, so
                    // bindGroups' later UserUtil.isShowVipTip check can reflect the dismissal.
                    found.setShowTip(false);
                    UserUtil.closeVipTip();
                    AnalyticsUtil.onEvent(getActivity(), "Discover_VIP");
                    break;
                }
                case 26: {
                    User user = UserUtil.getUser();
                    // A missing or temporary user is refused before any camera step, and the click
                    // is reported as not handled.
                    if (user == null || user.isTempUser()) {
                        ToastUtil.show(getActivity(), "临时用户不支持扫码登录,请先登录!");
                        return result;
                    }

                    boolean canOpenCamera = UserUtil.canOpenCamera();
                    boolean isMiui = UserUtil.isMiui();

                    // On Android 6.0 and up the runtime camera permission decides between opening
                    // the scanner and requesting permission, and the outcome is handled in
                    // onRequestPermissionsResult.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 6.0以上
                        if (hasPermission(android.Manifest.permission.CAMERA)) {
                            startActivityForResult(CaptureActivity.createIntent(getActivity()), REQUEST_CODE_SCAN);
                        } else {
                            requestPermissionWithRationale(REQUEST_CODE_CAMERA_PERMISSION, "“扫一扫”需要获取“相机”权限,才能正常使用！", new String[]{android.Manifest.permission.CAMERA});
                        }
                    } else if (isMiui && canOpenCamera) {
                        SupperActivity.showNoticeDialog(getActivity(), "MIUI用户提示", "扫描二维码需进入\"系统设置>应用>书香云集\"中打开\"相机\"设置", "去设置", new ProxyOnDismissListener.DialogCloseCallBack() {
                            @Override
                            public void onDismiss(Context context, Bundle valueBundle) {
                                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.applications.InstalledAppDetails"));
                                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                                startActivity(intent);
                                UserUtil.markCameraSettingShown();
                            }
                        }, null);
                    } else {
                        startActivityForResult(CaptureActivity.createIntent(getActivity()), REQUEST_CODE_SCAN);
                    }
                    AnalyticsUtil.onEvent(getActivity(), "Discover_Scan");
                    break;
                }
                case 25: {
                    startActivity(BookCommentBoutiqueActivity.createIntent((Context) getActivity()));
                    AnalyticsUtil.onEvent(getActivity(), "Discover_Comment");
                    break;
                }
                case 24: {
                    startActivity(SpecialBookListActivity.createIntent((Context) getActivity()));
                    AnalyticsUtil.onEvent(getActivity(),"Discover_Booklist");
                    break;
                }
                default: {
                    // Every other land type is copied field by field into a MsgLandModel and
                    // handed to LandUtil.dispatchLand, and the entry title is logged with the
                    // event.
                    MsgLandModel m = new MsgLandModel();
                    m.setLandType(land.getLandType());
                    m.setLandType_help(land.getLandType_help());
                    m.setParam1(land.getParam1());
                    m.setParam2(land.getParam2());
                    m.setParamCount(land.getParamCount());
                    LandUtil.dispatchLand(getActivity(), m);
                    AnalyticsUtil.onEvent("Discover_Other", found.getTitle());
                    break;
                }
            }

            result = true;
        }

        return result;
    }

    @Override
    protected View getCustomTopView() {
        return titleBar;
    }
}
