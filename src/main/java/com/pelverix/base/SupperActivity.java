/*
 * Base activity for the app's screens. During onCreate it sets window and status bar flags, builds
 * and skins the action bar, registers the root view with ChannelManager, runs a licence check when
 * the app config asks for one, and records a widget launch flag. Setting events re-colour the
 * status bar and action bar through UITasks. Subclasses get permission helpers, themed confirm,
 * input, notice, VIP-pay and promotion dialogs, lazily built error and empty placeholder views,
 * action-bar icon factories, and a hidden WebView for web payment. Intents sent through the
 * two-argument startActivityForResult carry the caller's class name and SF extra forward, which
 * getFromAddress and getSfExtra read back on the next screen.
 */
package com.pelverix.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.AnimRes;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseActivity;
import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.core.UITask;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.dialog.ProxyOnDismissListener;
import com.core.sdk.event.NetWorkEvent;
import com.core.sdk.ui.dialog.LightAlertDialog;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.activity.BindMobileActivity;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.R1Activity;
import com.pelverix.activity.VIPZoneActivity;
import com.pelverix.core.ReaderStyle;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.Book;
import com.pelverix.model.AppContast;
import com.pelverix.model.User;
import com.pelverix.model.recharge.RecItem;
import com.pelverix.model.temp.SF;
import com.pelverix.pay.PAY_TYPE;
import com.pelverix.service.SettingService;
import com.pelverix.task.LoginCheckTask;
import com.pelverix.task.LoginStateCheckTask;
import com.pelverix.task.WebPayTask;
import com.pelverix.util.KeyBoardManager;
import com.pelverix.util.UserUtil;
import com.pelverix.util.ThemeUtil;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.util.ChannelManager;
import com.pelverix.util.IdUtil;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.message.PushAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public abstract class SupperActivity extends BaseActivity
{
    public static final int REQUEST_CODE_SETTINGS = 3261;
    /**
     * Intent key under which an SF object travels between screens: putSfExtra writes it,
     * getSfExtra reads it, and startActivityForResult copies it into in-package intents that lack
     * one.
     */
    public static final String EXTRA_PAGE_FROM_URL_SF = "__page_from_url_sf__";

    /**
     * Set false in onCreate and true in onDestroy after super.onDestroy has run; volatile, so a
     * check made from another thread sees the latest write.
     */
    protected volatile boolean destroyed = false;

    protected LayoutInflater layoutInflater = null;

    /**
     * Popup owned by subclasses; dismissPopupWindow both dismisses it and drops the reference, so
     * the field is null again afterwards.
     */
    protected PopupWindow popupWindow = null;

    /**
     * The VIP pay dialog last built by showVipPayDialog, which dismisses the earlier one before
     * replacing this field, so that method leaves at most one of them open per activity.
     */
    AlertDialog vipPayDialog=null;

    /**
     * Inflated lazily by ensureEmptyView and reused; the attach methods refuse to add it again
     * while it still has a parent.
     */
    private View emptyView = null;

    /**
     * 子类初始化钩子，在onCreate中调用
     */
    protected void initView() {}

    /**
     * Bundle中存放序列化对象
     *
     * @param it
     * @param object
     */
    public static void putSerializableExtra(Intent it,Serializable object)
    {
        // A fresh Bundle holding only the "SER_DATA" entry is merged into the intent's extras, so
        // other extras stay; getSerializableData reads the same key back on the receiving screen.
        Bundle bundle = new Bundle();
        bundle.putSerializable("SER_DATA", object);
        it.putExtras(bundle);
    }

    @SuppressWarnings("unchecked")
    protected <T> T getSerializableData()
    {
        // Returns null when the intent has no extras or an empty bundle. The cast is unchecked, so
        // asking for the wrong T fails with ClassCastException only where the caller assigns the
        // result.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.size() != 0)
        {
            return (T) bundle.getSerializable("SER_DATA");
        }
        return null;
    }

    /**
     * 按key从intent的bundle中取出序列化对象
     *
     * @param <T>
     * @return
     */
    protected <T> T getSerializableByKey(String key)
    {
        // Same null handling as getSerializableData, but for any key; a key that is absent from a
        // non-empty bundle also gives null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.size() != 0)
        {
            return (T) bundle.getSerializable(key);
        }
        return null;
    }

    @Override
    protected View inflateActionBarView()
    {
        // Inflated without a parent. When the status bar colour is supported and the subclass
        // draws under the status bar, the top padding equals getStatusBarHeight, so the title sits
        // below the bar: a 72 px status bar gives 72 px of padding.
        LinearLayout title = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_actionbar_new, null);
        if (AnalyticsUtil.supportsStatusBarColor() && isTranslucentStatusBar())
        {
            title.setPadding(0, getStatusBarHeight(), 0, 0);
        }
        return title;
    }


    public static void prepareActivity(Activity activity)
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The window flags are set before super.onCreate, so they are in place before the base
        // class builds the content. The condition is the same one inflateActionBarView uses to pad
        // the action bar.
        Window window = getWindow();
        if (AnalyticsUtil.supportsStatusBarColor() && isTranslucentStatusBar())
        {
            // Clears the translucent flags, lets the layout run behind the status bar with stable
            // insets, and asks the window to draw the system bar backgrounds, which
            // setStatusBarColor in applyStatusBarColor needs to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        super.onCreate(savedInstanceState);
        // initView runs after super.onCreate, so a subclass hook can use what the base class set
        // up there.
        initView();
        // The same root view is unregistered in onDestroy.
        ChannelManager.getInstance().registerView(getGlobalView());
        prepareActivity(this);
        // The licence check runs only when the app config field A14 equals 1; see isNewUserFlow.
        if (isNewUserFlow()) {
            checkLicense();
        }
        destroyed = false;
        // Action bar setup, the push start call and the status bar colour all follow initView, so
        // views a subclass prepares there are already in place.
        setupActionBarMenu(getActionBarMenu(), this);
        PushAgent.getInstance(this).onAppStart();
        applyStatusBarColor();
        // Records a launch from the home-screen widget; onDestroy clears the flag again.
        handleWidgetIntent(getIntent());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults)
    {
        // Only results for the shared code 999 used by requestPermissionsIfNeeded reach the two
        // hooks. Any other code, such as one passed to requestPermissionsWithRationale, goes to
        // the base class.
        if (requestCode == permissionRequestCode)
        {
            // Only the first result decides. If two permissions are requested and the first is
            // granted but the second denied, onPermissionGranted still runs. An empty result array
            // counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                onPermissionGranted();
            }
            else
            {
                onPermissionDenied();
            }
        }
        else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    protected void requestPermissionsIfNeeded(String[] permissions)
    {

        // Below API 23 permissions are granted at install time, so nothing is requested and
        // neither hook is called.
        if (Build.VERSION.SDK_INT >= 23)
        {
            List<String> needRequestPermissions = new ArrayList<String>();
            // Only permissions not yet granted are asked for. If all of them are already held, no
            // request is made and no hook runs, so a caller must not wait on onPermissionGranted
            // in that case.
            for (String per : permissions)
            {
                if (ActivityCompat.checkSelfPermission(this, per) != PackageManager.PERMISSION_GRANTED)
                    needRequestPermissions.add(per);
            }
            if (needRequestPermissions.size() > 0)
            {
                // Copies the list into the array form that requestPermissions takes, in the same
                // order.
                String[] needRequestPermArr = new String[needRequestPermissions.size()];
                for (int i = 0; i < needRequestPermArr.length; i++)
                {
                    needRequestPermArr[i] = needRequestPermissions.get(i);
                }
                ActivityCompat.requestPermissions(this, needRequestPermArr, permissionRequestCode);
            }
        }

    }

    /**
     * Static and shared by all instances; onRequestPermissionsResult compares incoming codes
     * against it.
     */
    private static int permissionRequestCode = 999;

    protected void onPermissionGranted() {}

    protected void onPermissionDenied() {}

    /**
     * Subclasses return true to lay out under a coloured status bar; onCreate and
     * inflateActionBarView both read this flag.
     */
    protected boolean isTranslucentStatusBar()
    {
        return false;
    }

    protected void setImmersiveStatusBar()
    {
        setImmersiveStatusBarFlags(this);
    }

    public static void setImmersiveStatusBarFlags(Activity activity)
    {
        // Needs both the application's translucency support and KitKat or later. The window
        // attributes' systemUiVisibility is assigned, not OR-ed, so other system UI bits held
        // there are replaced by sticky immersive mode and a hidden navigation bar.
        if (supportsTranslucent(activity) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            Window window = activity.getWindow();
            WindowManager.LayoutParams flags = window.getAttributes();
            int newValue = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            flags.systemUiVisibility = newValue;
            window.setAttributes(flags);
        }
    }

    public static void clearImmersiveStatusBarFlags(Activity activity)
    {
        // Sets the decor view's visibility back to plain visible, which leaves sticky immersive
        // mode and shows the navigation bar again. It writes the decor view, while
        // setImmersiveStatusBarFlags writes the window attributes.
        if (supportsTranslucent(activity))
        {
            Window window = activity.getWindow();
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    @Override
    public void executeEvent(BaseEvent event)
    {
        // Handles the two setting events that change colours; other event types are ignored here.
        // Each handler is wrapped in a UITask and posted through postRunOnUi before it touches the
        // window or views.
        if (event.getWhat() == SettingService.EVENT_TYPE_55)
        {
            postRunOnUi(new UITask()
            {
                @Override
                public void run()
                {
                    if (AnalyticsUtil.supportsStatusBarColor())
                    {
                        // The reading screen gets fixed colours, 0xff101418 in night mode and
                        // black otherwise, instead of the skin colour that applyStatusBarColor
                        // would pick.
                        if (SupperActivity.this instanceof BookReadingActivityNew)
                        {
                            SupperActivity.this.getWindow().setStatusBarColor(ReaderStyle.isNightMode() ? 0xff101418 : Color.BLACK);
                        }
                        else
                        {
                            applyStatusBarColor();
                        }
                        if (getActionBarMenu() != null)
                        {
                            setBackClickRipple(getActionBarMenu().getLeftLayout());
                        }
                    }
                }
            });
        }
        else if (event.getWhat() == SettingService.EVENT_TYPE_56)
        {
            postRunOnUi(new UITask()
            {
                @Override
                public void run()
                {
                    // A value of -1 from getActionBarColor means no colour is set, and the current
                    // background is left as it is.
                    ActionBarMenu m = getActionBarMenu();
                    if (m != null)
                    {
                        ViewGroup ll = m.getViewGroup();
                        int c = UserUtil.getActionBarColor();
                        if (ll != null && c != -1)
                        {
                            ll.setBackgroundColor(c);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy()
    {
        // Runs after super.onDestroy; unregisters the root view registered in onCreate and marks
        // the activity destroyed.
        super.onDestroy();
        ChannelManager.getInstance().unregisterView(getGlobalView());
        destroyed = true;
        // Clears the widget flag set by handleWidgetIntent, so a later launch that is not from the
        // widget does not inherit it.
        if(UserUtil.isFromWidget())
            UserUtil.setFromWidget(false);
    }

    protected void startMainActivityIfNeeded()
    {
        // Starts the main screen only when MainActivity reports that it is not alive, tagging the
        // intent with start_from_url set to "notify".
        if (!MainActivity.isAlive())
        {
            Intent intent = MainActivity.createIntent(this);
            intent.putExtra("start_from_url", "notify");
            startActivity(intent);
        }
    }

    protected void requestPermissionsWithRationale(int requestCode, String rationaleMsg, String[] perms)
    {
        // perms must hold at least one entry, since perms[0] alone decides whether the rationale
        // dialog comes first. When it does, the request waits for the user to press the second
        // button, and cancel drops it. Results arrive with requestCode and reach the permission
        // hooks only when that code is 999.
        if (Build.VERSION.SDK_INT >= 23)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, perms[0]))
            {
                showConfirmDialog(this, "提示", rationaleMsg, null, new ProxyOnClickListener.DialogCallBack()
                {
                    @Override
                    public void onOK(Bundle params)
                    {
                        ActivityCompat.requestPermissions(getSelfActivity(), perms, requestCode);
                    }

                    @Override
                    public void onCancel(Bundle params)
                    {

                    }
                }, "取消", "去授权");
            }
            else
            {
                ActivityCompat.requestPermissions(this, perms, requestCode);
            }
        }
    }

    /**
     * Gives the anonymous callbacks and tasks below the enclosing activity as a plain Activity
     * reference.
     */
    private Activity getSelfActivity()
    {
        return this;
    }

    protected boolean hasPermission(String perm)
    {
        // Below API 23 every permission counts as held, because it was granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            return ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED;
        }

        return true;
    }

    public void requestWriteSettingsPermission(final int code)
    {
        // The second button opens the system screen for this package's write-settings access, and
        // its result comes back to onActivityResult under code. The first button, cancel, does
        // nothing.
        showConfirmDialog(this, "提示", "语音功能必须要获取“允许修改系统设置”的权限才能正常使用，是否前往授权?", null, new ProxyOnClickListener.DialogCallBack()
        {
            @Override
            public void onOK(Bundle params)
            {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, code);
            }

            @Override
            public void onCancel(Bundle params)
            {

            }
        }, "取消", "去授权");
    }

    private void setupActionBarMenu(ActionBarMenu actionBarMenu, Context context)
    {
        // A subclass that supplies its own fragment view gets only the action bar background
        // applied to that view. The default icon, title size and back-button background are then
        // skipped.
        if (getCustomFragmentView() != null)
        {
            SuperFragment.setActionBarBackground(getCustomFragmentView());
            return;
        }
        if (actionBarMenu != null)
        {
            // A non-positive icon means none was set, so the white back arrow is used, with 15 dp
            // of padding at the sides and 11 dp at the top and bottom.
            if (actionBarMenu.getIcon() <= 0)
            {
                ImageView iv = actionBarMenu.getIconView();
                if (iv != null)
                {
                    iv.setVisibility(View.VISIBLE);
                    iv.setImageResource(R.drawable.back_arrow_ffffff);
                    int px = ScreenUtil.dip2px(context, 11);
                    int px2 = ScreenUtil.dip2px(context, 15);
                    iv.setPadding(px2, px, px2, px);
                }
            }
            // The title view is used without a null check, so any menu that reaches this point
            // must provide one.
            TextView tv = actionBarMenu.getTitleView();
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            // Devices with status bar colour support go through setBackClickRipple; older ones get
            // the selector background resource instead.
            if (AnalyticsUtil.supportsStatusBarColor())
            {
                setBackClickRipple(actionBarMenu.getLeftLayout());
            }
            else
            {
                actionBarMenu.getLeftLayout().setBackgroundResource(R.drawable.sl_back_bg);
            }

            ViewGroup vg = actionBarMenu.getViewGroup();
            if (vg != null)
            {
                SuperFragment.setActionBarBackground(vg);
            }
        }
    }

    public void setupReaderActionBar()
    {
        ActionBarMenu actionBarMenu = getActionBarMenu();
        if (actionBarMenu != null)
        {
            // Shrinks the back icon to 7 by 13 dp with a 15 dp left margin and no padding, and
            // sets the title to 15 dp. The cast requires the icon's parent to be a LinearLayout.
            ImageView iv = actionBarMenu.getIconView();
            if (iv != null)
            {
                int width = ScreenUtil.dip2px(this, 7);
                int height = ScreenUtil.dip2px(this, 13);
                int leftMargin = ScreenUtil.dip2px(this, 15);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                layoutParams.setMargins(leftMargin, 0, 0, 0);
                iv.setImageResource(R.drawable.back_for_read);
                iv.setPadding(0, 0, 0, 0);
                iv.setLayoutParams(layoutParams);
                TextView textView = actionBarMenu.getTitleView();
                if (textView != null)
                {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                }
            }
        }
    }

    public static void setBackClickRipple(View ll)
    {
    }

    public void setViewBackgroundRes(View view, int backRes)
    {
        view.setBackgroundResource(backRes);
    }

    /**
     * Default true, and onResume then locks the screen to portrait; subclasses return false to
     * allow rotation.
     */
    protected boolean shouldForcePortrait()
    {
        return true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The orientation is requested only when it differs from the current request, so it is not
        // set again on every resume.
        if (shouldForcePortrait() && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The page start here and the page end in onPause use the same simple class name, so the
        // analytics pair matches for each screen.
        TCAgent.onPageStart(this, this.getClass().getSimpleName());
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        TCAgent.onPageEnd(this, this.getClass().getSimpleName());
    }

    protected void initLayoutInflater()
    {
        // Fetched from the system once and cached in the field for later inflations.
        if (layoutInflater == null)
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    protected void dismissPopupWindow()
    {
        // The reference is dropped even when the popup was not showing, so the next popup starts
        // from null.
        if (popupWindow != null)
            if (popupWindow.isShowing()) popupWindow.dismiss();
        popupWindow = null;
    }

    protected void hideSoftInput(IBinder parentEtIBind)
    {
        KeyBoardManager.getInstance(this).hideSoftInputFromWindow(parentEtIBind);
    }

    protected void showSoftInput2(EditText parentEt)
    {
        KeyBoardManager.getInstance(this).showSoftInput(parentEt);
    }

    /**
     * 通知书架刷新
     */
    protected final void notifyBookShelfRefresh()
    {
        // Sends EVENT_TYPE_2 to the bookshelf fragment's location with no extras;
        // sendBookShelfGroupEvent sends the same type with a group id.
        Location self = findLocation(BookShelfFragment.class);
        BaseEvent e = new BaseEvent(self, SettingService.EVENT_TYPE_2);
        sendEvent(e);
    }

    public static void sendBookShelfGroupEvent(int groupId)
    {
        // Static, so it sends through the application's default message sender rather than through
        // this activity. The group id travels as a string under "groupId": 7 becomes "7".
        Location self = findLocation(BookShelfFragment.class);
        BaseEvent e = new BaseEvent(self, SettingService.EVENT_TYPE_2);
        HashMap<String, String> map = new HashMap<>();
        map.put("groupId", String.valueOf(groupId));
        e.setExtra(map);
        BaseApplication.getDefaultMessageSender().sendEvent(e);
    }

    public static String getChannelName(Context context)
    {
        return IdUtil.getChannel();
    }

    public static void showConfirmDialog(final Activity activity, String title, String msg, final Bundle params, final ProxyOnClickListener.DialogCallBack callBack, String... btnsNames)
    {
        AlertDialog dialog = LightAlertDialog.create(activity);
        // The varargs give the cancel label first and the OK label second. With one name only
        // cancel changes, and with none or null both defaults stay; for example
        // showBindMobileDialog passes its "not now" label first and its "bind now" label second.
        String buttonNameCancel = "取消", buttonNameOK = "确定";
        if (btnsNames != null && btnsNames.length > 0)
        {
            buttonNameCancel = btnsNames[0];
            buttonNameOK = btnsNames.length >= 2 ? btnsNames[1] : "确定";
        }

        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_skin, null);
        // contentView is installed with setContentView after show(), replacing the layout the
        // dialog built. The buttons and texts found below therefore belong to contentView, not to
        // the copy passed to setView.
        dialog.setView(activity.getLayoutInflater().inflate(R.layout.dialog_skin, null));
        dialog.show();
        dialog.getWindow().setContentView(contentView);
        Button okBtn = (Button) contentView.findViewById(R.id.dialog_ok);
        Button cancelBtn = (Button) contentView.findViewById(R.id.dialog_cancel);
        TextView confirmTitle = (TextView) contentView.findViewById(R.id.dialog_title);
        TextView confirmContent = (TextView) contentView.findViewById(R.id.dialog_content);
        okBtn.setText(buttonNameOK);
        cancelBtn.setText(buttonNameCancel);
        // An empty title hides the title row entirely instead of showing a blank line.
        if (StringUtil.isNotEmpty(title))
        {
            confirmTitle.setText(title);
        }
        else
        {
            confirmTitle.setVisibility(View.GONE);
        }
        confirmContent.setText(msg);
        // ProxyOnClickListener receives 1 for OK and 0 for cancel, along with params and the
        // dialog. Both buttons then take the first colour from the theme's button colours.
        okBtn.setOnClickListener(new ProxyOnClickListener(callBack, 1, params, dialog));
        cancelBtn.setOnClickListener(new ProxyOnClickListener(callBack, 0, params, dialog));
        int[] color = ThemeUtil.getButtonColors(activity);
        okBtn.setTextColor(color[0]);
        cancelBtn.setTextColor(color[0]);
    }

    public static void showInputDialog(final Activity activity, String title, String hint, String defContent, final Bundle params, final ProxyOnClickListener.DialogCallBack callBack, String... btnsNames)
    {
        AlertDialog dialog = LightAlertDialog.create(activity);
        // Same label order and layout handling as showConfirmDialog, but with the input layout,
        // whose content view is an EditText.
        String buttonNameCancel = "取消", buttonNameOK = "确定";
        if (btnsNames != null && btnsNames.length > 0)
        {
            buttonNameCancel = btnsNames[0];
            buttonNameOK = btnsNames.length >= 2 ? btnsNames[1] : "确定";
        }

        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_skin_input, null);
        Button okBtn = (Button) contentView.findViewById(R.id.dialog_ok);
        Button cancelBtn = (Button) contentView.findViewById(R.id.dialog_cancel);
        TextView confirmTitle = (TextView) contentView.findViewById(R.id.dialog_title);
        final EditText inputText = (EditText) contentView.findViewById(R.id.dialog_content);
        dialog.setView(activity.getLayoutInflater().inflate(R.layout.dialog_skin_input, null));
        dialog.show();
        dialog.getWindow().setContentView(contentView);

        okBtn.setText(buttonNameOK);
        cancelBtn.setText(buttonNameCancel);
        confirmTitle.setText(title);

        if (StringUtil.isNotEmpty(hint))
            inputText.setHint(hint);

        // The default text is set and the cursor moved to its end. A failure here is printed, and
        // the dialog still shows.
        if (StringUtil.isNotEmpty(defContent))
        {
            try
            {
                inputText.setText(defContent);
                inputText.setSelection(inputText.getText().length());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // OK receives a non-null Bundle so the typed text can be added to it. Cancel still
        // receives the caller's params, which may be null.
        final Bundle okParams = params == null ? new Bundle() : params;
        okBtn.setOnClickListener(new ProxyOnClickListener(callBack, 1, okParams, dialog)
        {
            @Override
            public void onClick(View view)
            {
                // The typed text is added to the params under et_content before
                // super.onClick runs.
                Bundle param = getParams();
                param = param == null ? new Bundle() : param;
                param.putString("et_content", inputText.getText().toString());
                super.onClick(view);
            }
        });
        cancelBtn.setOnClickListener(new ProxyOnClickListener(callBack, 0, params, dialog));
        int[] color = ThemeUtil.getButtonColors(activity);
        okBtn.setTextColor(color[0]);
        cancelBtn.setTextColor(color[0]);
    }

    public static AlertDialog showNoticeDialog(Activity activity, String title, String msg,
                                               final String buttonName, final ProxyOnDismissListener.DialogCloseCallBack callBack,
                                               Bundle params)
    {

        // An empty button name falls back to the default OK label.
        String buttonNameOk = StringUtil.isEmpty(buttonName) ? "确定" : buttonName;
        final AlertDialog dialog = LightAlertDialog.create(activity);

        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_skin, null);
        dialog.setView(activity.getLayoutInflater().inflate(R.layout.dialog_skin, null));
        dialog.show();
        dialog.getWindow().setContentView(contentView);
        Button okBtn = (Button) contentView.findViewById(R.id.dialog_ok);
        Button cancelBtn = (Button) contentView.findViewById(R.id.dialog_cancel);
        // INVISIBLE rather than GONE keeps the cancel button's space in the row.
        cancelBtn.setVisibility(View.INVISIBLE);
        TextView confirmTitle = (TextView) contentView.findViewById(R.id.dialog_title);
        TextView confirmContent = (TextView) contentView.findViewById(R.id.dialog_content);
        // Two full-width spaces are put in front of the label.
        okBtn.setText("　　" + buttonNameOk);
        if (StringUtil.isNotEmpty(title))
        {
            confirmTitle.setText(title);
        }
        else
        {
            confirmTitle.setVisibility(View.GONE);
        }
        confirmContent.setText(msg);
        // The button only dismisses the dialog. The callback runs from the dismiss listener, so
        // any dismissal, not just this button, triggers it.
        okBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new ProxyOnDismissListener(activity, callBack, params));
        okBtn.setTextColor(ThemeUtil.getButtonColors(activity)[0]);
        // Returned so callers can adjust the dialog further, as showPirateDialog does by making it
        // non-cancelable.
        return dialog;
    }

    public void showVipPayDialog(final Activity activity, String title, int jb, int disCouponJb, int money, int vouchers, final ProxyOnClickListener.DialogCallBack callBack, final Bundle params, Book book)
    {
        // An earlier dialog is dismissed before the field is replaced by the new one.
        if (vipPayDialog != null)
        {
            vipPayDialog.dismiss();
        }
        vipPayDialog = LightAlertDialog.create(activity);

        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_vip_pay, null);
        vipPayDialog.setView(activity.getLayoutInflater().inflate(R.layout.dialog_vip_pay, null));

        TextView vipPayDialogTitle = (TextView) contentView.findViewById(R.id.dialog_vip_pay_title);
        TextView vipPayDialogPrice = (TextView) contentView.findViewById(R.id.dialog_vip_pay_price);
        TextView vipPayDialogPriceCutLine = (TextView) contentView.findViewById(R.id.dialog_vip_pay_price_cut_line);

        TextView vipPayDialogBalance = (TextView) contentView.findViewById(R.id.dialog_vip_pay_balance);
        TextView vipPayDialogDiscountPrice = (TextView) contentView.findViewById(R.id.dialog_vip_pay_discount_price);

        LinearLayout vipPayDialogVipPriceLayout = (LinearLayout) contentView.findViewById(R.id.dialog_vip_pay_vip_price_layout);

        TextView dialogVipPayDialogVipMsg= (TextView) contentView.findViewById(R.id.dialog_vip_pay_vip_msg);

        // The VIP hint text is filled in only for a VIP book; its visibility is decided further
        // down by the price comparison.
        if(book!=null&&book.isVip())
        {
            dialogVipPayDialogVipMsg.setText("(" + "开通vip免费阅读" + ")");
        }


        Button okBtn = (Button) contentView.findViewById(R.id.btn_dialog_vip_pay_ok);
        // The OK button is relabelled as recharge when coins plus vouchers cannot cover the lower
        // of the two prices. Example: jb 100 and disCouponJb 80 give a minimum of 80; money 50
        // plus vouchers 20 is 70, which is below 80, so the recharge label is shown.
        if (money+vouchers < Math.min(jb,disCouponJb)){
            okBtn.setText("充值");
        }
        // Both buttons dismiss the dialog before calling the callback with params, so callBack
        // must not be null.
        okBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(vipPayDialog!=null)
                      vipPayDialog.dismiss();

                callBack.onOK(params);
            }
        });

        Button cancelBtn = (Button) contentView.findViewById(R.id.btn_dialog_vip_pay_esc);
        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(vipPayDialog!=null)
                   vipPayDialog.dismiss();

                callBack.onCancel(params);
            }
        });

        // Tapping the VIP hint dismisses the dialog and opens the VIP zone without calling either
        // callback method.
        dialogVipPayDialogVipMsg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (vipPayDialog != null)
                    vipPayDialog.dismiss();

                activity.startActivity(VIPZoneActivity.createIntent(activity));
            }
        });

        vipPayDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
            }
        });
        vipPayDialogTitle.setText(title);
        // jb is formatted with %s, which prints the int in decimal. The balance line uses the
        // default locale with %d for coins and vouchers.
        vipPayDialogPrice.setText(String.format("%s金币", jb));
        vipPayDialogBalance.setText(String.format(Locale.getDefault(), "%d金币    %d代金券", money, vouchers));

        // Equal prices mean there is no discount: the hint shows, the strike line and discount row
        // hide, and the price turns grey. Otherwise the original price is drawn lighter with its
        // strike line, and the discount price appears in its own row.
        if(disCouponJb==jb)
        {
          dialogVipPayDialogVipMsg.setVisibility(View.VISIBLE);
          vipPayDialogPriceCutLine.setVisibility(View.GONE);
          vipPayDialogPrice.setTextColor(Color.parseColor("#949494"));
          vipPayDialogVipPriceLayout.setVisibility(View.GONE);
        }
        else {

            dialogVipPayDialogVipMsg.setVisibility(View.GONE);
            vipPayDialogPriceCutLine.setVisibility(View.VISIBLE);
            vipPayDialogPrice.setTextColor(Color.parseColor("#d8d8d8"));

            vipPayDialogVipPriceLayout.setVisibility(View.VISIBLE);
            vipPayDialogDiscountPrice.setText(String.format("%s金币", disCouponJb));
        }

        // As with the other dialogs, contentView replaces the dialog's layout only after show().
        vipPayDialog.show();
        vipPayDialog.getWindow().setContentView(contentView);
    }

    protected void centerActionBarTitle()
    {
        if (getActionBarMenu() != null)
        {
            // Stretches both the left layout and the title to full width and centres the title
            // text, so the title sits in the middle of the bar rather than next to the back icon.
            LinearLayout ll = getActionBarMenu().getLeftLayout();
            ViewGroup.LayoutParams llp = ll.getLayoutParams();
            llp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            ll.setLayoutParams(llp);

            TextView tv = getActionBarMenu().getTitleView();
            tv.setGravity(Gravity.CENTER);
            llp = tv.getLayoutParams();
            llp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            tv.setLayoutParams(llp);
        }
    }

    /**
     * The build-info row of the user centre shows in debug mode.
     */
    public static boolean isShowDebugInfo(Context context)
    {
        return AppContast.isDebugModel();
    }

    public static boolean isNewUserFlow()
    {
        // True only when config field A14 is 1. The result of getAppConfig is used without a null
        // check.
        return UserUtil.getAppConfig().getA14() == 1;
    }

    private void checkLicense()
    {
        // Runs the login-state task. Its onSuccess forwards to handleLicense, which first passes
        // the result to the task's own onSuccess and then shows the piracy notice when the result
        // is false.
        new LoginStateCheckTask(this) {
            @Override
            protected void onSuccess(Boolean o) throws Exception {
                handleLicense((Boolean) o);
            }

            protected void handleLicense(Boolean isLegal) throws Exception {
                super.onSuccess(isLegal);
                if (!isLegal) {
                    showPirateDialog(getSelfActivity());
                }
            }


        }.execute();
    }

    /**
     * The licence check for subclasses: a checkLicense() call there comes here (the one above is
     * private).
     */
    protected void checkLicense(Object... none)
    {
        checkLicense();
    }

    public static void showPirateDialog(Activity activity)
    {
        // Dismissing the notice exits the app through BaseActivity.exit. setCancelable(false)
        // stops the back key and outside taps from dismissing it, which leaves the exit button as
        // the way to close it.
        AlertDialog dialog = showNoticeDialog(activity, "提示", "你当前使用的是盗版App,请支持正版。\n官方下载地址：\n"
                + "www.novelapp.example", "退出",
                new ProxyOnDismissListener.DialogCloseCallBack()
                {
                    @Override
                    public void onDismiss(Context context, Bundle params)
                    {
                        BaseActivity.exit();
                    }
                }, null);
        if (dialog != null)
            dialog.setCancelable(false);
    }

    protected void showRechargeDialog()
    {
        // OK opens the recharge screen preselected for PAY_TYPE.alipay, built with the application
        // context; cancel does nothing.
        showConfirmDialog(this, "温馨提示", "余额不足是否前往充值？", null, new ProxyOnClickListener.DialogCallBack()
        {
            @Override
            public void onOK(Bundle params)
            {
                startActivity(R1Activity.createIntentForPayType(SupperApplication.getAppContext(), PAY_TYPE.alipay));
            }

            @Override
            public void onCancel(Bundle params)
            {

            }
        }, "取消", "去充值");
    }

    protected TextView createTitleView(String title, int fontSize)
    {
        return createStyledTitleView(title, fontSize, this);
    }

    public static TextView createStyledTitleView(String title, int fontSize, Activity activity)
    {
        TextView tv = (TextView) LayoutInflater.from(activity).inflate(R.layout.menu_edit_book_list, null);
        tv.setText(title);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        // A 5 dp unit sets the height to 30 dp and the right margin to 10 dp, with -2
        // (WRAP_CONTENT) as the width. At density 2 that is 10 px, giving a height of 60 px and a
        // margin of 20 px.
        int padding = ScreenUtil.dip2px(activity, 5);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-2, padding * 6);
        llp.rightMargin = padding * 2;
        tv.setLayoutParams(llp);
        tv.setTextColor(activity.getResources().getColor(R.color.skin_action_bar_title_col));
        // The tag records the colour resource and the attribute it applies to, in the same form
        // the icon factories below use.
        tv.setTag("skin:skin_action_bar_title_col:textColor");
        return tv;
    }

    public static ImageView createTintedIcon(Activity activity, int imgRes)
    {
        ImageView _titleIconImageView = new ImageView(activity);
        // A 40 dp square with a fifth of its side as padding; width + 1 - 1 equals width. At 80 px
        // that is 16 px of padding on each side, leaving 48 px for the image. applySkin runs
        // before the colour filter and tag are set.
        int width = ScreenUtil.dip2px(activity, 40);
        int px = width/5;
        ViewGroup.LayoutParams llp = new ViewGroup.LayoutParams(width, width + 1 - 1);
        _titleIconImageView.setPadding(px, px, px, px);
        _titleIconImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        _titleIconImageView.setLayoutParams(llp);
        _titleIconImageView.setImageResource(imgRes);
        ChannelManager.getInstance().applySkin(_titleIconImageView);
        _titleIconImageView.setColorFilter(activity.getResources().getColor(R.color.skin_action_bar_icon_col));
        _titleIconImageView.setTag("skin:skin_action_bar_icon_col:tint");
        return _titleIconImageView;
    }

    public static ImageView createTitleIcon(Activity activity, int imgRes)
    {
        ImageView _titleIconImageView = new ImageView(activity);
        int width = ScreenUtil.dip2px(activity, 40);
        // Fixed 11 dp padding inside 40 dp, and tinted with the title colour rather than the icon
        // colour.
        int px = ScreenUtil.dip2px(activity, 11);
        ViewGroup.LayoutParams llp = new ViewGroup.LayoutParams(width, width);
        _titleIconImageView.setPadding(px, px, px, px);
        _titleIconImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        _titleIconImageView.setLayoutParams(llp);
        _titleIconImageView.setImageResource(imgRes);
        _titleIconImageView.setColorFilter(activity.getResources().getColor(R.color.skin_action_bar_title_col));
        _titleIconImageView.setTag("skin:skin_action_bar_title_col:tint");
        return _titleIconImageView;
    }

    protected ImageView createCollectIcon()
    {
        ImageView _titleIconImageView = new ImageView(this);
        // Same sizing as createTintedIcon, with the collect drawable and the icon colour, and
        // without the applySkin call.
        int _width = ScreenUtil.dip2px(this, 40);
        int _padding = _width/5;
        ViewGroup.LayoutParams llp = new ViewGroup.LayoutParams(_width, _width + 1 - 1);
        _titleIconImageView.setPadding(_padding, _padding, _padding, _padding);
        _titleIconImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        _titleIconImageView.setLayoutParams(llp);
        _titleIconImageView.setImageResource(R.drawable.ic_book_collect);
        _titleIconImageView.setColorFilter(getResources().getColor(R.color.skin_action_bar_icon_col));
        _titleIconImageView.setTag("skin:skin_action_bar_icon_col:tint");
        return _titleIconImageView;
    }

    protected ImageView createShareIcon()
    {
        ImageView _titleIconImageView = new ImageView(this);
        int width = ScreenUtil.dip2px(this, 40);
        // 10 dp of padding inside a 40 dp square, tinted with the icon colour.
        int px = ScreenUtil.dip2px(this, 10);
        ViewGroup.LayoutParams llp = new ViewGroup.LayoutParams(width, width);
        _titleIconImageView.setPadding(px, px, px, px);
        _titleIconImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        _titleIconImageView.setLayoutParams(llp);
        _titleIconImageView.setImageResource(R.drawable.icon_share_web);
        _titleIconImageView.setColorFilter(getResources().getColor(R.color.skin_action_bar_icon_col));
        _titleIconImageView.setTag("skin:skin_action_bar_icon_col:tint");
        return _titleIconImageView;
    }

    protected ImageView createSearchIcon()
    {
        ImageView _titleIconImageView = new ImageView(this);
        // A 41 dp square scaled with FIT_CENTER. It carries the title-colour tint tag, but no
        // colour filter is set on it here.
        int width = ScreenUtil.dip2px(this, 41);
        int px = ScreenUtil.dip2px(this, 10);
        ViewGroup.LayoutParams llp = new ViewGroup.LayoutParams(width, width);
        _titleIconImageView.setPadding(px, px, px, px);
        _titleIconImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        _titleIconImageView.setLayoutParams(llp);
        _titleIconImageView.setImageResource(R.drawable.shelf_search);
        _titleIconImageView.setTag("skin:skin_action_bar_title_col:tint");
        return _titleIconImageView;
    }

    protected Drawable createRoundedDrawable(float radius, int strokeWidth)
    {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        // A border is drawn only for a positive width; both the border and fill colours come from
        // ThemeUtil.
        if (strokeWidth > 0)
        {
            drawable.setStroke(strokeWidth, ThemeUtil.getStrokeColor());
        }
        drawable.setColor(ThemeUtil.getBackgroundColor());
        return drawable;
    }

    protected Drawable createStrokedDrawable(float radius, int bgColor, int strokeWidth, int strokeColor)
    {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        // Same as createRoundedDrawable, but the caller supplies the fill and border colours.
        if (strokeWidth > 0)
        {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        drawable.setColor(bgColor);
        return drawable;
    }

    public void startActivityWithAnim(Intent intent, @AnimRes int enterAnim, @AnimRes int exitAnim)
    {
        // overridePendingTransition must follow startActivity or finish to apply to that
        // transition.
        startActivity(intent);
        overridePendingTransition(enterAnim, exitAnim);
    }

    public void finishWithAnim(@AnimRes int enterAnim, @AnimRes int exitAnim)
    {
        finish();
        overridePendingTransition(enterAnim, exitAnim);
    }

    public final boolean showErrorViewWithHandler(ViewGroup viewGroup, View errorView, Exception exception, AddRetryViewHandler addRetryViewHandler)
    {

        // A missing group or view gives false with nothing changed. With a handler, the handler's
        // return value is the result. Otherwise the view goes first in a LinearLayout or is
        // appended to any other group, filling the parent, and true is returned.
        if (errorView == null || viewGroup == null) return false;

        boolean flag = true;

        if (addRetryViewHandler != null) {
            flag = addRetryViewHandler.addRetryView(viewGroup, errorView, exception);
        } else {
            if (viewGroup instanceof LinearLayout) {
                viewGroup.addView(errorView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                viewGroup.addView(errorView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        return flag;
    }

    public final void showErrorViewOnActionBar(Exception e) {
        // Needs the action bar. The error view is then inserted at index 1 of the root view, just
        // after its first child, which requires mGlobalView to be a LinearLayout.
        if (getActionBarMenu() == null) {
            throw new IllegalStateException("Must be built on ActionBarMenu.");
        }
        prepareErrorView(e);
        ((LinearLayout) mGlobalView).addView(errorView, 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public final boolean showErrorView(ViewGroup viewGroup, Exception e) {
        // Index 0 puts the view at the top of a LinearLayout.
        return showErrorViewAt(viewGroup, e, 0);
    }

    /**
     * 添加错误显示的View在指定位置
     *
     * @param viewGroup
     * @param e
     * @param index
     */
    public final boolean showErrorViewAt(ViewGroup viewGroup, Exception e, int index) {
        // index is used only for a LinearLayout; every other group appends the view. viewGroup
        // must not be null.
        prepareErrorView(e);
        if (viewGroup instanceof LinearLayout) {
            viewGroup.addView(errorView, index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (viewGroup instanceof RelativeLayout) {
            viewGroup.addView(errorView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            viewGroup.addView(errorView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return true;
    }

    private void prepareErrorView(Exception e) {
        // A view can have only one parent, so the error view is first detached from any earlier
        // one. Then it is created if needed and its message refreshed.
        if (errorView != null && ((ViewGroup) errorView.getParent()) != null) {
            removeErrorView();
        }
        if (errorView == null) {
            ensureErrorView();
        }
        updateErrorMessage(e);
    }

    public final void removeErrorView()
    {
        if (errorView != null)
        {
            ViewGroup p = (ViewGroup) errorView.getParent();
            if (p != null)
            {
                p.removeView(errorView);
            }
        }
    }

    public final boolean isErrorViewDetached()
    {
        // True both when the view was never created and when it is not currently attached.
        return errorView == null || (((ViewGroup) errorView.getParent()) == null);
    }

    private void hideRetryButton()
    {
        // Both retry button helpers do nothing until ensureErrorView has created the button.
        if (errorRetryButton != null) errorRetryButton.setVisibility(View.GONE);
    }

    private void showRetryButton()
    {
        if (errorRetryButton != null)
            errorRetryButton.setVisibility(View.VISIBLE);
    }

    protected View ensureErrorView()
    {
        if (errorView == null)
        {
            // Inflated once. The retry button detaches the view before calling onRetry, and any
            // exception from onRetry is printed rather than thrown.
            errorView = LayoutInflater.from(getSelfActivity()).inflate(R.layout.layout_error_on_retry_view, null);
            errorRetryButton = errorView.findViewById(R.id.layout_error_on_retry_view_btn_ok);
            errorRetryButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        removeErrorView();
                        onRetry();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            errorMessageView = (TextView) errorView.findViewById(R.id.layout_error_on_retry_view_err_msg);
        }
        // A reused view that was hidden earlier is made visible again on each call.
        if (errorView.getVisibility() != View.VISIBLE)
            errorView.setVisibility(View.VISIBLE);
        return errorView;
    }

    public final View getErrorView()
    {
        if (errorView == null)
        {
            ensureErrorView();
        }
        return errorView;
    }

    protected void onRetry() {}

    /**
     * The error view and its parts are volatile, so a read from another thread sees the latest
     * write.
     */
    private volatile View errorView;

    private volatile TextView errorMessageView;
    private volatile View errorRetryButton;

    public final void setErrorMessage(String message)
    {
        if (errorMessageView != null)
        {
            errorMessageView.setText(message);
        }
    }

    /**
     * 根据当前网络状态更新错误提示信息
     *
     * @param e
     */
    private void updateErrorMessage(Exception e)
    {
        // The exception is not read. The text depends only on whether the network is available: a
        // no-connection message if not, otherwise a try-later message. Nothing happens before the
        // view exists.
        if (errorMessageView != null)
        {
            if (!NetworkUtil.isAvailable(SupperApplication.getAppContext()))
            {
                setErrorMessage("网络无法连接");
            }
            else
            {
                setErrorMessage("加载失败，请稍后再试！");
            }
        }
    }

    public final void showEmptyViewOnActionBar() {
        if (getActionBarMenu() == null) {
            throw new IllegalStateException("Must be built on ActionBarMenu.");
        }
        // An empty view that is already attached is left where it is, and the method returns
        // silently; otherwise it is inserted at index 1, as with the error view.
        if (emptyView != null && ((ViewGroup) emptyView.getParent()) != null) {
            return;
        }
        if (emptyView == null) {
            ensureEmptyView();
        }
        ((LinearLayout) mGlobalView).addView(emptyView, 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }


    public final boolean showEmptyView(LinearLayout viewGroup, int index) {
        // Returns false when the view is already attached anywhere, and true after adding it at
        // index.
        if (emptyView != null && ((ViewGroup) emptyView.getParent()) != null) {
            return false;
        }
        if (emptyView == null) {
            ensureEmptyView();
        }
        viewGroup.addView(emptyView, index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return true;
    }

    public final boolean attachEmptyView(ViewGroup viewGroup) {
        // Same rule as showEmptyView, but it goes to index 0 in a LinearLayout and is appended to
        // any other group.
        if (emptyView != null && ((ViewGroup) emptyView.getParent()) != null) {
            return false;
        }
        if (emptyView == null) {
            ensureEmptyView();
        }
        if (viewGroup instanceof LinearLayout) {
            viewGroup.addView(emptyView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (viewGroup instanceof RelativeLayout) {
            viewGroup.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            viewGroup.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return true;
    }


    public final void removeEmptyView() {
        if (emptyView != null) {
            ViewGroup p = (ViewGroup) emptyView.getParent();
            if (p != null) {
                p.removeView(emptyView);
            }
        }
    }

    protected View setEmptyText(String title, String msg) {
        if (emptyView == null) {
            ensureEmptyView();
        }
        // The layout ids are used without null checks, so the empty layout must contain both text
        // views.
        TextView titleTv = (TextView) emptyView.findViewById(R.id.tv_without_data_msg);
        TextView msgTv = (TextView) emptyView.findViewById(R.id.tv_with_out_data_desc);

        titleTv.setText(title);

        msgTv.setText(msg);

        return emptyView;
    }

    protected View setEmptyViewContent(int imgId, String title, String msg, boolean reader) {
        if (emptyView == null) {
            ensureEmptyView();
        }

        LinearLayout emptyViewRootLayout;

        ImageView imageView;

        TextView titleTv;

        TextView msgTv;

        emptyViewRootLayout = (LinearLayout) emptyView.findViewById(R.id.tv_without_root_layout);

        imageView = (ImageView) emptyView.findViewById(R.id.tv_without_data_img);

        titleTv = (TextView) emptyView.findViewById(R.id.tv_without_data_msg);

        msgTv = (TextView) emptyView.findViewById(R.id.tv_with_out_data_desc);

        imageView.setImageResource(imgId);

        // An empty title or message hides that line instead of leaving a blank one.
        if (StringUtil.isEmpty(title)) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(title);
        }

        if (StringUtil.isEmpty(msg)) {
            msgTv.setVisibility(View.GONE);
        } else {
            msgTv.setVisibility(View.VISIBLE);
            msgTv.setText(msg);
        }
        // getCurrentSkin is compared by calling equals on it, so it must not return null here.
        boolean isNightMode = ChannelManager.getInstance().getCurrentSkin().equals("night");

        // Dark colours are used only for a reader screen in the night skin; every other case gets
        // a white background with light blue text.
        if (reader && isNightMode) {
            emptyViewRootLayout.setBackgroundColor(getResources().getColor(R.color.col_101418));
            int textColor = getResources().getColor(R.color.col_1c232c);
            titleTv.setTextColor(textColor);
            msgTv.setTextColor(textColor);
        } else {
            emptyViewRootLayout.setBackgroundColor(getResources().getColor(R.color.white));
            int textColor = getResources().getColor(R.color.col_a8cdff);
            titleTv.setTextColor(textColor);
            msgTv.setTextColor(textColor);
        }


        return emptyView;
    }

    /**
     * 首次调用时创建空数据界面
     */
    protected View ensureEmptyView() {
        // Inflates the empty layout only on the first call and reuses it afterwards.
        if (emptyView != null) return emptyView;
        emptyView = LayoutInflater.from(this).inflate(R.layout.layout_with_out_data, null);
        return emptyView;
    }

    public static AlertDialog showActivityDialog(Context context, Bitmap bitmap, String msg,
                                                 final ProxyOnClickListener.DialogCallBack callBack, final Bundle params) {


        // context must be an Activity, because it is cast for setView below.
        final AlertDialog dialog = LightAlertDialog.create(context);

        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_skin_huo_dong, null);

        dialog.setView(((Activity) context).getLayoutInflater().inflate(R.layout.dialog_skin_huo_dong, null));
        dialog.show();
        // Non-cancelable, so only the image or the close icon can end it.
        dialog.setCancelable(false);
        dialog.getWindow().setContentView(contentView);

        // The window is stretched to the screen size reported by SupperApplication, over a 50%
        // black background.
        final WindowManager.LayoutParams winParams = dialog.getWindow().getAttributes();

        winParams.width = SupperApplication.getScreenWidth();

        winParams.height = SupperApplication.getScreenHeight();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.trans_black_50)));

        dialog.getWindow().setAttributes(winParams);

        ImageView close = (ImageView) contentView.findViewById(R.id.dialog_close_imageView);

        final ImageView imageView = (ImageView) contentView.findViewById(R.id.dialog_imageView);

        imageView.setImageBitmap(bitmap);

        // The image width is known only after layout, so the resize is posted. The height becomes
        // 1.5 times the width: 600 px wide gives 900 px tall.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                int imgViewWidth = imageView.getWidth();
                int imgViewHeight = Math.round(imgViewWidth * 1.5f);
                ImageUtil.setLayoutParamsByPX(imageView, imgViewWidth, imgViewHeight);
            }
        });


        // Tapping the image counts as OK (1) and the close icon as cancel (0); both go through
        // ProxyOnClickListener with params.
        imageView.setOnClickListener(new ProxyOnClickListener(callBack, 1, params, dialog));

        close.setOnClickListener(new ProxyOnClickListener(callBack, 0, params, dialog));

        return dialog;
    }

    protected int getStatusBarHeight()
    {
        Resources resources = getResources();
        // Looks up the platform's own dimension resource; 0 is returned when the platform has
        // none.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId != 0)
        {
            return resources.getDimensionPixelOffset(resourceId);
        }
        else
        {
            return 0;
        }
    }

    protected void applyStatusBarColor()
    {
        if (AnalyticsUtil.supportsStatusBarColor())
        {
            // 0 means the subclass sets no override, so the colour comes from the skin.
            int overrideColor = getStatusBarColorOverride();
            if (overrideColor == 0)
            {
                try
                {
                    String channelId = ChannelManager.getInstance().getCurrentSkin();
                    // The night skin uses the day skin's name, so the status bar keeps the day
                    // colour: a current skin of "night" with a day skin of "orange" gives the
                    // orange colour. Empty or unknown names get the theme colour, and exceptions
                    // are printed with the colour left unchanged.
                    if ("night".equals(channelId))
                    {
                        channelId = ChannelManager.getInstance().getDaySkin();
                    }
                    if ("wb".equals(channelId))
                    {
                        getWindow().setStatusBarColor(AnalyticsUtil.getWbStatusBarColor());
                    }
                    else if ("grain".equals(channelId))
                    {
                        getWindow().setStatusBarColor(AnalyticsUtil.getGrainStatusBarColor());
                    }
                    else if ("orange".equals(channelId))
                    {
                        getWindow().setStatusBarColor(AnalyticsUtil.getOrangeStatusBarColor());
                    }
                    else if ("".equals(channelId))
                    {
                        getWindow().setStatusBarColor(ThemeUtil.getThemeColor());
                    }
                    else
                    {
                        getWindow().setStatusBarColor(ThemeUtil.getThemeColor());
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                getWindow().setStatusBarColor(overrideColor);
            }
        }
    }

    @ColorInt
    protected int getStatusBarColorOverride()
    {
        return 0;
    }

    @Override
    protected void onNetworkStateChanged(NetWorkEvent event)
    {
        // The MAC address is loaded when the network becomes available and none has been stored
        // yet.
        if (StringUtil.isEmpty(SettingService.getMacAddress()) && event.isAvailable())
        {
            SettingService.loadMacAddress();
        }
    }

    public static boolean supportsTranslucent(Context context)
    {
        boolean supportsTranslucent = false;
        // Before Ice Cream Sandwich the answer is false whatever the application reports.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            supportsTranslucent = SupperApplication.isTranslucentSupported();
        }
        return supportsTranslucent;
    }

    protected void enableFullscreen()
    {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // OR sets the fullscreen bit, and disableFullscreen ANDs with its complement to clear only
        // that bit.
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
    }

    protected void disableFullscreen()
    {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
    }

    public static void handleWidgetIntent(Intent intent)
    {
        if (intent != null)
        {
            // Only ever writes true here; the flag is cleared again in onDestroy.
            boolean from = intent.getBooleanExtra("flag_widget_from", false);
            if (from)
            {
                UserUtil.setFromWidget(from);
            }
        }
    }

    protected boolean isTempUser()
    {
        User user = UserUtil.getUser();
        // A missing user counts as temporary as well.
        if (user == null || user.isTempUser())
            return true;
        return false;
    }

    protected void trackEvent(String label, String value)
    {
        // label serves as both the event id and the single map key: ("share", "link") sends event
        // "share" with {share=link}.
        HashMap<String, String> map = new HashMap<>();
        map.put(label, value);
        AnalyticsUtil.onEvent(this, label, map);
    }

    protected void reportEvent(String eventId, String label)
    {
        HashMap<String, String> map = new HashMap<>();
        map.put(eventId, label);
        AnalyticsUtil.onEvent(this, eventId, map);
    }


    protected void showBindMobileDialog(String functionName)
    {
        // functionName is inserted into the message. The first label, "not now", is cancel and
        // does nothing; the second, "bind now", starts bindMobile.
        showConfirmDialog(this, "提示", "应国家实名制政策要求，" + functionName + "需要绑定手机号", null, new ProxyOnClickListener.DialogCallBack()
        {
            @Override
            public void onOK(Bundle params)
            {
                bindMobile();
            }

            @Override
            public void onCancel(Bundle params)
            {

            }
        }, "暂不绑定", "立即绑定");
    }

    private void bindMobile()
    {
        // After the login check task succeeds, the binding screen opens only when the current user
        // has an empty phone number.
        new LoginCheckTask(this, false)
        {
            @Override
            protected void onSuccess(Object o) throws Exception
            {
                handleMobile((String) o);
            }

            protected void handleMobile(String final_token) throws Exception
            {
                super.onSuccess(final_token);
                User user = UserUtil.getUser();
                if (user != null && StringUtil.isEmpty(user.getTel()))
                {
                    startActivity(BindMobileActivity.createIntent(getContext()));
                }
            }

        }.execute();
    }

    public static Intent putSfExtra(SF sf,Intent intent){

        // The intent comes back unchanged when either argument is null; the same intent is
        // returned for chaining.
        if(sf==null||intent==null)
            return intent;

        intent.putExtra(EXTRA_PAGE_FROM_URL_SF,sf);

        return  intent;
    }

    public final SF getSfExtra(){
        Intent intent=getIntent();
        // Null when the extra is absent. A value of another type stored under this key makes the
        // cast throw.
        Serializable serializable= intent.getSerializableExtra(EXTRA_PAGE_FROM_URL_SF);

        if(serializable==null)
            return null;

        return (SF)serializable;
    }

    protected SF getPageSf(){
        return getSfExtra();
    }



    @Override
    public void startActivityForResult(Intent intent, int requestCode)
    {
        // For an explicit intent whose class name starts with this package name, the caller's
        // class name is stamped under the key getFromAddress reads, and this screen's SF is copied
        // forward unless the intent already carries one. Implicit intents and other packages pass
        // through untouched; both branches end in the same super call.
        if (intent != null && intent.getComponent() != null)
        {
            String className = intent.getComponent().getClassName();
            if(StringUtil.isNotEmpty(className)){
                if (className.startsWith(getPackageName())){
                    intent.putExtra("_s_from_m_address_e_",getClass().getName());
                    if(!intent.hasExtra(EXTRA_PAGE_FROM_URL_SF)){
                        SF sf=getSfExtra();
                        if(sf!=null)
                            putSfExtra(sf,intent);
                    }
                }
            }
            super.startActivityForResult(intent, requestCode);
        }
        else
        {
            super.startActivityForResult(intent, requestCode);
        }
    }

    public final String getFromAddress(){
        Intent intent=getIntent();
        // Returns "" only when there is no intent; a missing extra gives null.
        if(intent!=null)
            return intent.getStringExtra("_s_from_m_address_e_");
        return "";
    }

    /**
     * A non-null value makes setupActionBarMenu skip the default action bar styling.
     */
    protected View getCustomFragmentView()
    {
        return null;
    }

    private WebView payWebView;

    private void ensureWebView(){
        // Created once, at full width and zero height, and appended to the root view, so pages
        // load in it without taking visible space.
        if(payWebView==null){
            payWebView=new WebView(this);
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(-1,0);
            payWebView.setLayoutParams(layoutParams);
            getGlobalView().addView(payWebView);
        }
    }

    /**
     * Set in startWebPay; cleared in onException, in the branch that launches a matched URL, and
     * in onReceivedError.
     */
    private boolean payInProgress=false;


    protected void startWebPay(RecItem recItem){

        // A call made while a payment is marked in progress returns at once, so a second tap does
        // not start a second task.
        if(payInProgress)
            return;

        ensureWebView();

        payInProgress=true;

        // onPreExecute shows the progress dialog, and onSuccess forwards the response string to
        // handleResponse.
        new WebPayTask(this,recItem.getMoney()){
            @Override
            protected void onSuccess(Object o) throws Exception {
                handleResponse((String)o);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                closeProgressDialog();
                payInProgress=false;
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgressDialog("");
            }

            protected void handleResponse(String result) throws Exception {
                super.onSuccess(result);
                // An empty result loads nothing. The settings are applied before the HTML is
                // loaded with a null base URL.
                if(!StringUtil.isEmpty(result)){
                    WebSettings webSettings = payWebView.getSettings();
                    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                    webSettings.setAllowFileAccess(true);
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                    payWebView.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);
                    payWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // Returning true keeps the WebView from handling navigation itself.
                            // URLs with the checked prefix are sent to the system as an intent,
                            // closing progress and clearing the flag; any other URL is loaded
                            // again in the same view.
                            if(url.startsWith("weixin")){
                                Intent intent = new Intent();
                                intent.setData(Uri.parse(url));
                                SupperActivity.this.startActivity(intent);
                                closeProgressDialog();
                                payInProgress=false;
                            }else{
                                view.loadUrl(url);
                            }
                            return true;
                        }

                        @Override
                        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                            // A load error closes the progress dialog and clears the flag, so
                            // startWebPay can be called again.
                            super.onReceivedError(view, request, error);
                            closeProgressDialog();
                            payInProgress=false;
                        }
                    });

                }
            }
        }.execute();
    }
}
