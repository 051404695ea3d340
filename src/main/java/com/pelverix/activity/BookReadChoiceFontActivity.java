/*
 * Lets the reader pick a reading font from one list: a default row, fonts from LoadFontItemsTask,
 * then built-in FontStyle entries whose labels no saved font already uses. The chosen face is
 * previewed in previewView, and going back returns the selected ReadFontItem as the "data" extra.
 * Each row pairs a ReadFontItem with a ReadFontStatus whose stateUI the code treats as 1 selected,
 * 0 available but not selected, 2 not downloaded and 3 downloading. Font files arrive by
 * DownloadFileTask, reported through the IWatcherCallback methods and matched to rows by the MD5
 * of the row's URL, or by Wi-Fi upload through onFileUploaded. A "[custom]" prefix on an item's
 * URL marks it as a local file path.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.UITask;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.extra.task.DownloadFileTask;
import com.core.sdk.task.IWatcherCallback;
import com.core.sdk.task.Task;
import com.core.sdk.task.TaskService;
import com.core.sdk.task.TaskType;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.MD5Util;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.ReadFontAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.FontStyle;
import com.pelverix.model.ReadFontItem;
import com.pelverix.model.ReadFontStatus;
import com.pelverix.nanohttpd.WifiUploadService;
import com.pelverix.nanohttpd.WifiUploadListener;
import com.pelverix.service.SettingService;
import com.pelverix.task.CopyFontFileTask;
import com.pelverix.task.LoadFontStylesTask;
import com.pelverix.task.LoadFontItemsTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.util.ChannelManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.pelverix.holder.ItemHolder;
import com.pelverix.holder.ItemActionListener;

/**
 * Acts as its own click, list-item, task-watcher and upload listener, so every callback below
 * works on the same fontAdapter rows of this instance.
 */
public class BookReadChoiceFontActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener,IWatcherCallback<Object>, WifiUploadListener {

    /**
     * Sample text whose typeface changes whenever a row becomes selected or a download finishes.
     */
    TextView previewView;
    ListView fontListView;
    ReadFontAdapter fontAdapter;
    /**
     * Back area of the action bar, captured in inflateActionBarView and given a theme ripple in
     * onCreate when it is non-null.
     */
    private LinearLayout leftLayout;


    @Override
    protected void initView() {
        super.initView();
        // onCreate attaches the adapter to fontListView right after super.onCreate, so this lookup
        // must have run by then.
        this.previewView = (TextView) findViewById(R.id.act_book_read_choice_font_pre_view);
        this.fontListView = (ListView) findViewById(R.id.act_book_read_choice_font_list);
    }

    /**
     * Falls back to the application instance when no context is given. The list-building code
     * calls equals and contains on choiceLabel, so callers must pass a non-null label.
     */
    public static Intent newIntent(Context packageContext, String choiceLabel) {
        if (packageContext == null) {
            packageContext = SupperApplication.getInstance();
        }
        Intent intent = new Intent(packageContext,
                BookReadChoiceFontActivity.class);
        intent.putExtra("choiceLabel", choiceLabel);
        return intent;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        // A single add icon, whose taps arrive in onActionBarClick.
        ActionBarMenu actionBarMenu = new ActionBarMenu("阅读字体");
        ImageView addView = createIconView(BookReadChoiceFontActivity.this, R.drawable.ic_add_cross_read);
        addView.setColorFilter(getResources().getColor(R.color.col_353C46));
        ActionBarMenu.ItemView addItemView = new ActionBarMenu.ItemView(addView);
        addItemView.setClickable(true);
        List<ActionBarMenu.ItemView> items = new ArrayList<ActionBarMenu.ItemView>();
        items.add(addItemView);
        actionBarMenu.setItems(items);
        return actionBarMenu;
    }

    /**
     * Builds a 40dp square icon with 16dp top and bottom and 13dp side padding, leaving a drawable
     * area 14dp wide by 8dp tall. The white filter set here is replaced by the caller's own color
     * filter.
     */
    private ImageView createIconView(Activity act, int resId) {
        ImageView image = new ImageView(act);
        int width = ScreenUtil.dip2px(act, 40);
        int paddingTB = ScreenUtil.dip2px(act, 16);
        int paddingLR = ScreenUtil.dip2px(act, 13);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, width);
        image.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setLayoutParams(lp);
        image.setImageResource(resId);
        image.setColorFilter(0xffffffff);
        return image;
    }

    /**
     * On Wi-Fi, starts the upload server with this activity as its listener. An event carrying
     * started and url keys, handled in executeEvent, then opens the address popup. Off Wi-Fi, it
     * offers the data-line import popup instead.
     */
    @Override
    public void onActionBarClick(View v) {
        super.onActionBarClick(v);
        AnalyticsUtil.onEvent("Read_Setting_Used", "导入字体");
        if (NetworkUtil.isWifi(this)) {
            // Clearing the dismiss listener first keeps the dismissal below from running that
            // listener, which would call dismissPopupWindow again and reset window alpha.
            if(popupWindow!=null){
                popupWindow.setOnDismissListener(null);
            }
            WifiUploadService.start(this,this);
            dismissPopupWindow();
        } else {
            showDataLinePopup();
        }
    }

    /**
     * Returns the first row in state 1 under "data" with RESULT_OK. If no row is selected, the
     * extra is null but the result is still RESULT_OK.
     */
    @Override
    protected void onGoBack() {
        Object data = null;
        for (ItemHolder holder : fontAdapter.getHolders()) {
            ReadFontStatus v = (ReadFontStatus) holder.getState();
            if (v.getStateUI() == 1) {
                data = holder.getData();
                break;
            }
        }
        Intent intent = new Intent();
        intent.putExtra("data", (ReadFontItem) data);
        setResult(RESULT_OK, intent);
        this.finish();
    }


    /**
     * Registers the bar for skin changes. When the status bar is tinted and translucent, it pads
     * the bar's top by the status-bar height so its content sits below the status bar.
     */
    @Override
    protected View inflateActionBarView() {
        LinearLayout rLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_actionbar_night,null);
        ChannelManager.getInstance().addSkinView((View)rLayout);
        this.leftLayout = (LinearLayout) rLayout.findViewById(R.id.action_bar_left_linear_layout);
        if (AnalyticsUtil.supportsStatusBarTint()) {
            if (isTranslucentStatusBar()) {
                rLayout.setPadding(0, getStatusBarHeight(), 0, 0);
            }
        }
        return rLayout;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_read_choice_font;
    }

    /**
     * Passed to addItem only for rows from LoadFontItemsTask. On Wi-Fi it downloads at once;
     * otherwise it asks for confirmation first, and cancelling does nothing.
     */
    private ItemActionListener itemListener = new ItemActionListener() {
        @Override
        public void onAction(final ItemHolder holder, View v, int... pos) {
            final ReadFontItem item = (ReadFontItem) holder.getData();
            final ReadFontStatus status = (ReadFontStatus) holder.getState();
            if (NetworkUtil.isWifi(BookReadChoiceFontActivity.this)) {
                startDownload(item, status);
            } else {
                SupperActivity.showConfirmDialog(BookReadChoiceFontActivity.this, "提示", "系统检测到您并非WIFI网络情况，是否继续下载?", null, new ProxyOnClickListener.DialogCallBack() {
                    @Override
                    public void onOK(Bundle extra) {
                        startDownload(item, status);
                    }

                    @Override
                    public void onCancel(Bundle extra) {

                    }
                }, "取消","继续");
            }
        }
    };

    /**
     * loadFontList runs after the adapter is attached, so its rows land in the visible list. The
     * TaskService watcher routes download progress, success, error and cancel to the callbacks
     * below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChannelManager.getInstance().addSkinView(getGlobalView());
        setupReaderActionBar();
        this.fontAdapter = new ReadFontAdapter(this);
        fontListView.setAdapter(fontAdapter);
        fontListView.setOnItemClickListener(this);

        loadFontList();
        TaskService.addWatcher(this, this);
        if (AnalyticsUtil.supportsStatusBarTint()) {
            String theme =  ChannelManager.getInstance().getThemeName();
            // The night theme gets the dark status-bar color and ripple; every other theme name
            // gets the day ones. getThemeName must not return null here.
            if (theme.equals("night")) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.col_101418));
                if (this.leftLayout != null) {
                    setViewBackgroundRes(this.leftLayout, R.drawable.back_ripple_xdf_night);
                }
            } else {
                getWindow().setStatusBarColor(getResources().getColor(R.color.col_529bff));
                if (this.leftLayout != null) {
                    setViewBackgroundRes(this.leftLayout, R.drawable.back_ripple_day_def);
                }
            }
        }
    }

    /**
     * Second stage of list building, started only from LoadFontItemsTask's onFinally, after
     * savedFontNames has been filled.
     */
    private void loadFontStyles() {
        LoadFontStylesTask loadFontstStyleTask = new LoadFontStylesTask(this) {
            @Override
            protected void onSuccess(Object t) throws Exception {
                handleStyles((List<FontStyle>) t);
            }

            protected void handleStyles(List<FontStyle> styles) throws Exception {
                // A null or empty style list adds no rows.
                if (styles == null || styles.size() == 0) {
                    return;
                }
                String choice = getIntent().getStringExtra("choiceLabel");
                FontStyle s = null;
                String name = null;
                for (int i = 0; i < styles.size(); i++) {
                    s = styles.get(i);
                    name = s.getLabel();
                    // A built-in style named the same as a saved font is skipped, so that font
                    // appears once, as the saved row.
                    if (savedFontNames.containsKey(name)) {
                        continue;
                    }
                    //首选字体
                    int status = 0;
                    // The style matching choiceLabel becomes the selected row and is previewed at
                    // once. Its value is stored on the item so a later tap can build the same
                    // typeface.
                    if (choice.equals(name)) {
                        status = 1;
                    }
                    fontAdapter.addItem(new ReadFontItem(name, 0, "", s.getValue()), new ReadFontStatus(status));
                    if (status == 1) {
                        previewView.setTypeface(FontStyle.getTypeface(s.getValue(), BookReadChoiceFontActivity.this));
                    }

                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Holder 0 always exists because loadFontList adds the "默认" row before any task
                // starts. That row is the one whose divider is hidden.
                ReadFontItem item = (ReadFontItem) fontAdapter.getHolder(0).getData();
                item.setShowDivider(false);
                fontAdapter.notifyDataSetChanged();
            }
        };
        loadFontstStyleTask.execute();
    }

    /**
     * Used as a set of saved fonts' nameCN values; every value put in is an empty string.
     */
    private Map<String, String> savedFontNames = new HashMap<String, String>();

    /**
     * The default row is added synchronously before any task runs, so it is always holder 0. It
     * starts selected when choiceLabel contains 默认.
     */
    private void loadFontList() {
        String choice = getIntent().getStringExtra("choiceLabel");
        boolean isDef = choice.contains("默认");
        fontAdapter.addItem(new ReadFontItem("默认", 0, "", ""), new ReadFontStatus(isDef ? 1 : 0));

        LoadFontItemsTask loadFontItemsTask = new LoadFontItemsTask(BookReadChoiceFontActivity.this) {
            @Override
            protected void onSuccess(Object t) throws Exception {
                handleItems((List<ReadFontItem>) t);
            }

            protected void handleItems(List<ReadFontItem> items) throws Exception {
                super.onSuccess(items);
                if (items != null && items.size() != 0) {
                    //下载服务中的任务列表
                    ConcurrentHashMap<String, Task> downloadTaskHashMase = TaskService.getPollTaskMap(TaskType.download);
                    // Names go into savedFontNames here, before loadFontStyles runs from
                    // onFinally, so a built-in style with the same label as a downloaded font is
                    // skipped and not listed twice.
                    for (final ReadFontItem item : items) {
                        String nameCN = item.getNameCN();
                        savedFontNames.put(nameCN, "");
                        String sourceUrl = item.getUrl();
                        // The task id is the MD5 of the remote URL, the same key the watcher
                        // callbacks compare against. A font still downloading from an earlier
                        // visit therefore shows as downloading (3).
                        String localSaveFile =getFontSavePath(sourceUrl,nameCN);
                        String taskId = MD5Util.toMd5(sourceUrl);
                        int  status=0;
                        if (downloadTaskHashMase.containsKey(taskId)) {
                            //该任务正在下载
                            status = 3;
                        } else {
                            //檢測有無已下載
                            if (IOUtil.fileExist(localSaveFile)) {
                                status = 0;
                                // Rewriting the URL to the local path with the [custom] prefix
                                // makes onItemClick load it as a file. It also changes the URL's
                                // MD5, so later watcher callbacks no longer match this row.
                                item.setUrl("[custom]"+localSaveFile);
                                //首选字体
                                if (choice.equals(item.getNameCN())) {
                                    status = 1;
                                    Typeface typeface = FontStyle.getTypeface(item.getUrl(), BookReadChoiceFontActivity.this);
                                    previewView.setTypeface(typeface);
                                }
                            }else {
                                // Not on disk and not downloading, so the row is shown as
                                // downloadable (2).
                                status = 2;
                            }

                        }
                        fontAdapter.addItem(item,new ReadFontStatus(status),itemListener);
                    }
                }

            }

            // Built-in styles are loaded from here, after the saved fonts are added, so they land
            // after them in the list.
            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                fontAdapter.notifyDataSetChanged();
                loadFontStyles();
            }
        };
        loadFontItemsTask.execute();
    }

    /**
     * Accepts a path with or without the [custom] prefix. A missing file or empty path resets the
     * preview to the default face by passing null.
     */
    private void applyFontFile(String path) {
        if (path.startsWith("[custom]")) {
            path = path.replace("[custom]", "");
        }
        if (!IOUtil.fileExist(path) || StringUtil.isEmpty(path)) {
            previewView.setTypeface(null);
            return;
        }
        if (IOUtil.fileExist(path)) {

            Typeface typeface=Typeface.createFromFile(path);
            previewView.setTypeface(typeface);
        } else {
            ToastUtil.show(BookReadChoiceFontActivity.this, "file:" + path + "不存在！", Toast.LENGTH_LONG);
        }
    }

    /**
     * Replaces any open popup with a bottom sheet showing the connected SSID and the upload
     * address. The window is dimmed to 0.5 while it shows, and each way of closing it resets alpha
     * to 1. Tapping the sheet itself only closes it; the cancel button, handled in onClick, also
     * stops the upload server.
     */
    private void showWifiUploadPopup(String path) {
        View popView = LayoutInflater.from(this).inflate(R.layout.popup_upload_wifi_new, null);
        View btnCancel = popView.findViewById(R.id.popup_upload_wifi_btn_cancel);
        btnCancel.setOnClickListener(this);
        TextView tvWifiName = (TextView) popView.findViewById(R.id.popup_upload_wifi_tv_name);
        tvWifiName.setText(String.format("已连接WiFi:%s",getWifiSsid()));

        TextView tvWifiType = (TextView) popView.findViewById(R.id.popup_upload_wifi_type_tv_name);
        tvWifiType.setText("请确保手机与电脑在同一局域网下\n上传字体过程中请勿关闭此页面");

        TextView tvWifiAddress = (TextView) popView.findViewById(R.id.popup_upload_wifi_tv_address);
        tvWifiAddress.setText(path);
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
                setWindowAlpha(BookReadChoiceFontActivity.this, 1f);
            }
        });
        // A fully transparent background, so only the inflated layout is visible.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        // 设置窗口背景阴暗度
        setWindowAlpha(BookReadChoiceFontActivity.this, 0.5f);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        // 消失时恢复窗口亮度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissPopupWindow();
                setWindowAlpha(BookReadChoiceFontActivity.this, 1f);
            }
        });
        popupWindow.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Same popup setup as showWifiUploadPopup, with a cancel button and a data-line import button,
     * both handled in onClick.
     */
    private void showDataLinePopup() {
        View popView = LayoutInflater.from(this).inflate(R.layout.popup_upload_data_line, null);
        View btnCancel = popView.findViewById(R.id.popup_upload_data_line_btn_cancel);
        btnCancel.setOnClickListener(this);
        View btnFont = popView.findViewById(R.id.popup_upload_data_line);
        btnFont.setOnClickListener(this);
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
                setWindowAlpha(BookReadChoiceFontActivity.this, 1f);
            }
        });
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        // 设置窗口背景阴暗度
        setWindowAlpha(BookReadChoiceFontActivity.this, 0.5f);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        // 消失时恢复窗口亮度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissPopupWindow();
                setWindowAlpha(BookReadChoiceFontActivity.this, 1f);
            }
        });
        popupWindow.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Sets the alpha of the whole activity window: 0.5 while a popup is open, 1 to restore it.
     * FLAG_DIM_BEHIND is added on every call and is not cleared here.
     */
    public void setWindowAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    /**
     * The two cancel buttons share one branch, so the data-line popup's cancel also calls
     * WifiUploadService.stop.
     */
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.popup_upload_wifi_btn_cancel||v.getId()==R.id.popup_upload_data_line_btn_cancel){
            dismissPopupWindow();
            setWindowAlpha(BookReadChoiceFontActivity.this, 1f);
            WifiUploadService.stop(this);
        }else if(v.getId()==R.id.popup_upload_data_line){
            dismissPopupWindow();
            setWindowAlpha(BookReadChoiceFontActivity.this, 1f);
            startActivity(DataLineUploadActivity.createFontImportIntent(this));
        }
    }
    /**
     * Subtracts the header count so the position indexes the adapter's holders. Only rows in state
     * 0 react; selected, not-downloaded and downloading rows ignore taps, because downloads start
     * through itemListener.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ItemHolder holder = fontAdapter.getHolder(position - fontListView.getHeaderViewsCount());
        if (holder != null) {
            ReadFontItem item = (ReadFontItem) holder.getData();
            ReadFontStatus status = (ReadFontStatus) holder.getState();
            //已下载但未选中的字体
            if (status.getStateUI() == 0) {
                String url = item.getUrl();
                // The default row and local files go through getFontSavePath, which rebuilds
                // FONT_DIR plus nameCN plus the URL's suffix, so it finds the file only when the
                // file was stored under that name. Any other URL is a built-in style value.
                if (StringUtil.isEmpty(url) || url.startsWith("[custom]")) {
                    String localPath =getFontSavePath(url,item.getNameCN());
                    applyFontFile(localPath);
                } else {
                    previewView.setTypeface(FontStyle.getTypeface(url, BookReadChoiceFontActivity.this));
                }
                selectFont(status);
            }

        }
    }

    /**
     * Saves under the same path loadFontList checks on the next visit. The row switches to
     * downloading (3) before any progress arrives.
     */
    private void startDownload(ReadFontItem readFontItem2, ReadFontStatus status) {
        String sourceUrl = readFontItem2.getUrl();
        int size = readFontItem2.getSize();
        String localSaveFile = getFontSavePath(sourceUrl,readFontItem2.getNameCN());
        DownloadFileTask.createTask(BaseApplication.getDefaultMessageSender(), BookReadChoiceFontActivity.this, sourceUrl, localSaveFile, size);
        status.setStateUI(3);
        fontAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps at most one row selected by clearing the first row in state 1 before marking the given
     * one. Example: states [1,0,0] become [0,0,1] when the third row is chosen.
     */
    private void selectFont(ReadFontStatus status) {
        for (ItemHolder holder : fontAdapter.getHolders()) {
            ReadFontStatus sta = (ReadFontStatus) holder.getState();
            if (sta.getStateUI() == 1) {
                sta.setStateUI(0);
                break;
            }
        }
        status.setStateUI(1);
        fontAdapter.notifyDataSetChanged();
    }

    /**
     * Static, with no instance state. The file name is nameCN followed by whatever
     * IOUtil.getFileSuffix returns for the URL, so two fonts with the same nameCN and suffix map
     * to one file.
     */
    public static String getFontSavePath(String sourceUrl,String nameCN){
        String fileName=nameCN+IOUtil.getFileSuffix(sourceUrl);
        LogUtil.e("getFontSavePathByNameCN", "fileName:" + fileName);
        return PathUtil.FONT_DIR+fileName;

    }

    /**
     * Handles only SettingService.EVENT_TYPE_32, reading its map on the UI thread. A started value
     * equal to "true" in any case opens the upload popup with the url value; a missing or other
     * value shows the failure toast, and a null map is caught.
     */
    @Override
    public void executeEvent(final BaseEvent event) {
        super.executeEvent(event);
        if (event.getWhat() == SettingService.EVENT_TYPE_32) {
            final HashMap result = event.getExtra();
            postRunOnUi(new UITask(this, result) {
                @Override
                public void run() {
                    try {
                        HashMap<String, String> info = (HashMap<String, String>) getData();
                        if ("true".equalsIgnoreCase(info.get("started"))) {
                            String path = info.get("url");
                            showWifiUploadPopup(path);
                        } else {
                            ToastUtil.show(getContext(), "WIFI服务启动失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Ignores uploads whose file is missing or whose name does not end in .ttf, .otf or .ttc,
     * checked case-insensitively. An accepted file is copied into FONT_DIR under its base name and
     * added as an unselected local row named after the file without its suffix.
     */
    @Override
    public void onFileUploaded(String fn, String path) {
        LogUtil.i(tag, "onuploaded====fn:" + fn + ",path:" + path);
        if (IOUtil.fileExist(path)) {
            if (!(fn.toLowerCase().endsWith(".ttf") || fn.toLowerCase().endsWith(".otf") || fn.toLowerCase().endsWith(".ttc"))) {
                return;
            }
            String destPath= PathUtil.FONT_DIR + baseFileName(fn);
            new CopyFontFileTask(BookReadChoiceFontActivity.this,path,destPath){
                @Override
                protected void onSuccess(Object o) throws Exception {
                    handleCopyResult((Boolean)o);
                }
                protected void handleCopyResult(Boolean success) throws Exception{
                    super.onSuccess(success);
                    if(success!=null&&success){
                        String newPath= "[custom]"+destPath;
                        fontAdapter.addItem(new ReadFontItem(IOUtil.getFileNameNoSuffix(destPath), 0, "", newPath), new ReadFontStatus(0));
                        fontAdapter.notifyDataSetChanged();
                    }else {
                        ToastUtil.show(BookReadChoiceFontActivity.this,"字体文件copy失败");
                    }

                }

            }.execute();

        }
    }

    /**
     * Keeps the text after the last slash or backslash. For example "a/b\\c.ttf" has them at 1 and
     * 3, the larger is 3, giving "c.ttf"; a name with neither is returned unchanged.
     */
    private static String baseFileName(String fn) {
        int idx = Math.max(fn.lastIndexOf('/'), fn.lastIndexOf('\\'));
        return idx >= 0 ? fn.substring(idx + 1) : fn;
    }

    @Override
    public String getUploadPath() {
        return null;
    }

    @Override
    public void onFileDeleted(String fn) {
        LogUtil.i(tag, "deletefile====fn:" + fn);

    }

    @Override
    public String getUploadFileName(String fileName) {
        return null;
    }

    /**
     * Finds the row whose URL's MD5 equals the finished task id, previews its file and switches
     * its URL to the [custom] local path. That row then becomes selected; only the first match
     * changes.
     */
    @Override
    public void onSuccess(String taskId, Object t) {
        postRunOnUi(new UITask(SupperApplication.getInstance(), taskId) {
            @Override
            public void run() {
                String extra = (String) getData();
                for (ItemHolder holder : fontAdapter.getHolders()) {
                    ReadFontItem readFontItem = (ReadFontItem) holder.getData();
                    if (MD5Util.toMd5(readFontItem.getUrl()).equalsIgnoreCase(extra)) {
                        String fontUrl = getFontSavePath(readFontItem.getUrl(),readFontItem.getNameCN());
                        applyFontFile(fontUrl);
                        readFontItem.setUrl( "[custom]" + fontUrl);
                        ReadFontStatus status = (ReadFontStatus) holder.getState();
                        selectFont(status);
                        break;
                    }
                }
            }
        });
    }

    /**
     * The task id is put in a Bundle so the posted UI task can read it back when it runs.
     */
    @Override
    public void onError(final String taskId, Throwable e) {
        Bundle extra = new Bundle();
        extra.putString("taskId", taskId);
        postRunOnUi(new UITask(SupperApplication.getInstance(), extra) {
            @Override
            public void run() {
                String extra = getExtra().getString("taskId");
                markDownloadState(extra, "\n下载失败,请稍后再试!");
            }
        });
    }

    /**
     * An empty msg skips the toast, which is how onCanceled resets a row silently. The row returns
     * to downloadable (2). Rows already rewritten to [custom] have a different MD5 and are never
     * matched.
     */
    private void markDownloadState(String taskId, String msg) {
        for (ItemHolder holder : fontAdapter.getHolders()) {
            ReadFontItem readFontItem = (ReadFontItem) holder.getData();
            if (MD5Util.toMd5(readFontItem.getUrl()).equalsIgnoreCase(taskId)) {
                if(StringUtil.isNotEmpty(msg)){
                    ToastUtil.show(this,readFontItem.getNameCN()+msg);
                }
                ReadFontStatus status = (ReadFontStatus) holder.getState();
                status.setStateUI(2);
                fontAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Task id and scale are copied into a Bundle before posting, so the UI task uses the values
     * from the time of the callback. Each update redraws the whole list.
     */
    @Override
    public void onProgressUpdate(String taskId, Task.Progress progress) {
        Bundle extra = new Bundle();
        extra.putString("taskId", taskId);
        extra.putInt("scale", progress.getScale());
        postRunOnUi(new UITask(SupperApplication.getInstance(), extra) {
            @Override
            public void run() {
                String taskId = getExtra().getString("taskId");
                int scale = getExtra().getInt("scale");

                for (ItemHolder holder : fontAdapter.getHolders()) {
                    ReadFontItem readFontItem = (ReadFontItem) holder.getData();
                    if (MD5Util.toMd5(readFontItem.getUrl()).equalsIgnoreCase(taskId)) {
                        ReadFontStatus status = (ReadFontStatus) holder.getState();
                        status.setProgress(scale);
                        fontAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onCanceled(String taskId) {
        postRunOnUi(new UITask(SupperApplication.getInstance(), taskId) {
            @Override
            public void run() {
                String extid = (String) getData();
                markDownloadState(extid, "");
            }
        });
    }

    /**
     * Collects the id of every non-null created task. getTaskIdList returns this same list object.
     */
    @Override
    public void onCreated(Task task) {
        if (task != null)
            taskIdList.add(task.getId());
    }

    @Override
    public void onStatusChanged(String taskId, Task task, Task.Status status, Task.Status status2) {

    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public boolean isDisabled() {
        return this.destroyed;
    }

    @Override
    public TaskType getTaskType() {
        return TaskType.download;
    }

    List<String> taskIdList = new ArrayList<String>();

    @Override
    public List<String> getTaskIdList() {
        return taskIdList;
    }
    /**
     * Returns the SSID as WifiInfo reports it, or an empty string if reading it throws.
     */
    private String getWifiSsid() {
        String SSID = null;
        try {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // 获取已连接WiFi的名称
            SSID = wifiInfo.getSSID();
        } catch (Exception e) {
            e.printStackTrace();
            SSID = "";
        }
        return SSID;
    }
    /**
     * Stops watching tasks and stops the upload server, then releases the adapter and drops the
     * skin registration made in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        TaskService.removeWatcher(this);
        WifiUploadService.stop(this);
        fontAdapter.release();
        ChannelManager.getInstance().removeSkinView((View) this.getGlobalView());
    }

    /**
     * The first back press, with repeat count 0, returns the selection through onGoBack and
     * consumes the key. Held-key repeats and other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onGoBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
