/*
 * Runs a phone-number sign-in screen. The user picks an area code, asks for an SMS code and
 * submits it; what follows depends on the login_type and is_change extras: binding the phone,
 * signing in, opening the new-password screen or changing the bound phone. A second panel slides
 * over the phone form for account and password login. Codes are sent either through SMSSDK, whose
 * callback comes back as a message to executeMessage, or through SendVerifyCodeTask, and both
 * success paths end in startCountDown. Password logins, and credential logins started by an
 * incoming event, end in finishLoginFlow, which stores the account, sets the authenticator result
 * and then finishes or opens the preference screen. All tasks share one progress dialog field,
 * which showProgress replaces and dismissProgress clears.
 */
package com.pelverix.activity;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.core.sdk.core.BaseActivity;
import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.BaseMessage;
import com.core.sdk.core.Location;
import com.core.sdk.core.MessageHandListener;
import com.core.sdk.core.MessageSendListener;
import com.core.sdk.dialog.ProxyOnDismissListener;
import com.core.sdk.ui.dialog.LightAlertDialog;
import com.core.sdk.utils.MD5Util;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Key;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.exception.UserTelRepeatException;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.task.BindTelVerificationCodeToBindTask;
import com.pelverix.task.LinkMovementUtil;
import com.pelverix.task.SendVerifyCodeTask;
import com.pelverix.task.ChangeTelTask;
import com.pelverix.task.LoginTask;
import com.pelverix.task.VerifyCodeTask;
import com.pelverix.util.KeyBoardManager;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserUtil;
import com.pelverix.util.ThemeUtil;
import com.pelverix.util.DiscussTextHelper;
import com.pelverix.util.AnimationUtil;
import com.pelverix.util.AgreementClickSpan;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.widget.LoginAreaCodePicker;
import com.tendcloud.tenddata.TCAgent;

import com.pelverix.util.ChannelManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import roboguice.util.RoboContext;

/**
 * 新的登录Activity
 */
public class LoginActivityNew extends AccountAuthenticatorActivity implements View.OnClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener, MessageHandListener, MessageSendListener, RoboContext
{

    /**
     * Action set by getHistoryLoginIntent. handleIntentAction fills the form from the user passed
     * with it, and onKeyDown finishes at once on back while this action is set.
     */
    private static final String ACTION_HISTORY_LOGIN = "ACTION_LOGIN_BY_HISTORY";// 历史账号登录

    /**
     * Action set by getPlatformLoginIntent. handleIntentAction reads the plat extra that comes
     * with it and opens the account and password panel.
     */
    private static final String ACTION_PLATFORM_LOGIN = "ACTION_LOGIN_BY_PLATFORM";// 三方登录

    /**
     * 偏好选择界面的RequestCode
     */
    private static final int REQUEST_PREFERENCE_CHOICE = 1;

    /**
     * 新密码设置界面的RequestCode
     */
    private static final int REQUEST_NEW_PASSWORD = 3;

    /**
     * Values of the login_type extra read in onCreate, where a missing extra means quick login.
     * They pick the action button text and the title in initViews, and the branch taken in
     * onLoginResult once the code is verified.
     */
    protected static final int LOGIN_TYPE_BIND = 0;

    protected static final int LOGIN_TYPE_QUICK = 1;

    protected static final int LOGIN_TYPE_FORGET_PASSWORD = 2;

    /**
     * Extra keys read in onCreate. The token type stored from the second key is compared with
     * getAccountType in returnAccountResult to decide whether a token goes into the result.
     */
    public final static String EXTRA_USER_NAME = "user_name";

    public final static String EXTRA_AUTH_TOKEN_TYPE = "authtokenType";

    public static final String EXTRA_SOURCE = "where_are_you_from";

    /**
     * Credentials of the latest successful login, set by the login task callbacks before
     * finishLoginFlow reads them to create the account and send the login event. userName may also
     * start out from the EXTRA_USER_NAME extra.
     */
    private String userName = null;

    private String password = null;

    /**
     * Trimmed phone number stored by validateTel. Later steps (verifying, binding, the
     * new-password screen) read this copy, not the edit box, so it reflects the last validation.
     */
    private String telNumber = null;// 存储临时的手机号

    private String authTokenType = null;

    // 账号密码面板滑出结束后隐藏面板并恢复控件
    Animator.AnimatorListener animatorListener = new Animator.AnimatorListener()
    {
        @Override
        public void onAnimationStart(Animator animation)
        {
        }

        // This listener is passed only to slideOut, so it runs once the panel has slid away. It
        // hides the panel and restores the controls that the switch click disabled, as far as the
        // agreement and any running send-code countdown allow.
        @Override
        public void onAnimationEnd(Animator animation)
        {
            if (sxLayout.getVisibility() == View.VISIBLE)
            {
                sxLayout.setVisibility(View.GONE);
                // setControlsEnabled(false) turned the send button off when the panel opened. The
                // code countdown's onFinish turns it back on, so isEnabled() is true here only if
                // a countdown ended while the panel was open. Example: the button was idle when
                // the panel opened (snapshot true), so it comes back enabled. If a countdown was
                // running and is still running, both values are false and the button stays off
                // until onFinish.
                boolean codeEnabled = sendCodeEnabledBeforePanel || sendCodeButton.isEnabled();
                setControlsEnabled(true);
                setFormEnabled(agreementCheck.isChecked());
                sendCodeButton.setEnabled(codeEnabled && agreementCheck.isChecked());
            }
        }

        @Override
        public void onAnimationCancel(Animator animation)
        {
        }

        @Override
        public void onAnimationRepeat(Animator animation)
        {
        }
    };

    /**
     * From the is_change extra. When true, initViews uses the change labels and the action button
     * calls changeTel with the current user's number. login_type is then ignored for both.
     */
    private boolean changeMode = false;// 换绑模式

    /**
     * Snapshot of the send button's enabled state, taken just before the panel opens and disables
     * it. The slide-out listener uses it to restore the button.
     */
    private boolean sendCodeEnabledBeforePanel = false;// 面板打开前获取验证码按钮是否可用

    /**
     * 登录界面的视图集合
     */
    private View rootView, forwardLayout, otherLoginLayout, sxLayout, forgetPwdButton, backButton, accountBackButton, accountDivider, pwdDivider;

    private CheckBox showPwdCheck;// 显示密码

    private CheckBox agreementCheck;// 是否同意协议

    private TextView agreementText;

    private TextView cancelButton;// 取消

    private EditText telEdit, verifyEdit, accountEdit, pwdEdit;// 电话框，验证码框，账号框，密码框

    private RelativeLayout forwardBar;// 导航栏

    private CodeCountDownTimer countDownTimer;// 定时器

    /**
     * 自身登录方式
     */
    protected int loginType;

    private boolean confirmCredentials = false;

    /**
     * Application object behind every send method here. The activity registers with it in onCreate
     * and unregisters in onDestroy.
     */
    private volatile BaseApplication app = null;

    private final String confirmCredentialsAction = "confirmCredentials";

    private final String TAG = LoginActivityNew.class.getSimpleName();

    private TextView errorTips;// 错误提示框

    /**
     * Sender location wrapped around every message from the sendMessage family, built from the
     * runtime class name.
     */
    private final Location location = new Location(getClass().getName());

    /**
     * True while loginWithCredentials runs. onActivityResult checks it so that coming back from
     * the new-password screen does not finish the activity while that login is still pending.
     */
    private volatile AtomicBoolean loginInProgress = new AtomicBoolean(false);

    /**
     * Backing map returned by getScopedObjectMap to meet the RoboContext interface.
     */
    protected HashMap<Key<?>, Object> scopedObjectMap = new HashMap<Key<?>, Object>();

    private TextView switchModeButton, switchModeDivider, sendCodeButton, actionButton, submitButton;

    private ImageView qqButton, wxButton, sinaButton;

    private TextView areaCodeLabel;// 区号

    // 输入变化时清空错误提示
    private TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            errorTips.setText("");
        }
    };

    private LoginAreaCodePicker areaPicker = null;

    /**
     * Area code without the plus sign, updated by the area picker. validateTel requires an
     * 11-character number only for 86, and requestVerifyCode uses it to pick the sending route.
     */
    private String areaCode = "86";// 默认国内的区号

    /**
     * Sets quick login on purpose, though onCreate would fall back to the same value if the extra
     * were missing.
     */
    public static Intent getLaunchIntent(Context context)
    {
        Intent intent = new Intent(context, LoginActivityNew.class);
        intent.putExtra("login_type", LOGIN_TYPE_QUICK);
        return intent;
    }

    /**
     * With a null user the intent has no action and no extras, so the screen opens as a plain
     * quick login.
     */
    public static Intent getHistoryLoginIntent(Context context, User user)
    {
        Intent intent = new Intent(context, LoginActivityNew.class);
        if (user != null)
        {
            intent.setAction(ACTION_HISTORY_LOGIN);
            Bundle bundle = new Bundle();
            bundle.putSerializable("old_user", user);
            intent.putExtras(bundle);
        }
        return intent;
    }

    public static Intent getPlatformLoginIntent(Context context, String plat)
    {
        Intent intent = new Intent(context, LoginActivityNew.class);
        intent.setAction(ACTION_PLATFORM_LOGIN);
        intent.putExtra("plat", plat);
        return intent;
    }

    /**
     * Order matters here. The intent fields and changeMode/loginType are read before initViews,
     * which uses them to choose labels. handleIntentAction runs last because it fills fields and
     * clicks views that initViews sets up.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        if (AnalyticsUtil.isImmersiveEnabled())
        {
            Window window = getWindow();
            // 1. 清除半透明状态栏和半透明导航栏标志
            int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            int flagTranslucentNavigation = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            window.clearFlags(flagTranslucentStatus | flagTranslucentNavigation);
            // 2. 布局延伸到状态栏下方
            int flagLayoutFullscreen = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(flagLayoutFullscreen);
            // 3. 由窗口绘制系统栏背景
            int flagDrawsSystemBarBackgrounds = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
            window.addFlags(flagDrawsSystemBarBackgrounds);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login_new);
        loginType = getIntent().getIntExtra("login_type", LOGIN_TYPE_QUICK);
        changeMode = getIntent().getBooleanExtra("is_change", false);// 更换手机号
        rootView = findViewById(R.id.act_login_root_view);
        // Registered here for the root view and unregistered in onDestroy.
        ChannelManager.getInstance().register(rootView);

        app = (BaseApplication) getApplication();
        // Registers this activity with the application as a listener; onDestroy removes it again.
        app.registerTtListener(this);
        SupperApplication.initSmsSdk(this);
        Intent intent = getIntent();
        userName = intent.getStringExtra(EXTRA_USER_NAME);
        authTokenType = intent.getStringExtra(EXTRA_AUTH_TOKEN_TYPE);
        confirmCredentials = intent.getBooleanExtra(confirmCredentialsAction, false);
        initViews();
        initAreaPicker();
        initOtherLoginPopup();
        handleIntentAction();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        TCAgent.onPageStart(this, getClass().getSimpleName());
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        KeyBoardManager.getInstance(this).hideSoftInputFromView(telEdit);
        TCAgent.onPageEnd(this, getClass().getSimpleName());
    }

    /**
     * Shared by the agreement box and the show-password box. Any source other than the agreement
     * box is treated as the password toggle. The agreement choice is stored through UserUtil and
     * enables or greys out the phone form. The toggle switches the password field between visible
     * and masked text and then selects all of it.
     */
    @Override
    public void onCheckedChanged(CompoundButton v, boolean isShow)
    {
        if (v == agreementCheck)
        {
            UserUtil.setAgreementChecked(isShow);
            setFormEnabled(isShow);
        }
        else
        {
            if (isShow)
                pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            else
                pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            pwdEdit.setSelection(0, pwdEdit.getText().length());
        }
    }

    /**
     * Turns the phone form on or off together with the agreement. The switch link and its divider
     * get #919191 when enabled and #d5d5d5 when disabled. The three social icons get a grey color
     * filter when disabled and a 0 (transparent) filter when enabled. The back button is left
     * alone.
     */
    private void setFormEnabled(boolean enable)
    {
        actionButton.setEnabled(enable);
        sendCodeButton.setEnabled(enable);
        telEdit.setEnabled(enable);
        verifyEdit.setEnabled(enable);
        int color = enable ? Color.parseColor("#919191") : Color.parseColor("#d5d5d5");
        switchModeButton.setEnabled(enable);
        switchModeButton.setTextColor(color);
        switchModeDivider.setBackgroundColor(color);
        qqButton.setEnabled(enable);
        sinaButton.setEnabled(enable);
        wxButton.setEnabled(enable);
        int color2 = enable ? 0 : Color.parseColor("#d5d5d5");
        qqButton.setColorFilter(color2);
        sinaButton.setColorFilter(color2);
        wxButton.setColorFilter(color2);
    }

    /**
     * Only RESULT_OK results are acted on. Coming back from the preference screen passes success
     * up and closes. Coming back from the new-password screen does the same unless a credential
     * login from executeEvent is still pending; that login's own completion then sets the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == REQUEST_PREFERENCE_CHOICE)
            {
                setResult(RESULT_OK);
                finish();
            }
            else if (REQUEST_NEW_PASSWORD == requestCode)
            {
                if (!loginInProgress.get())
                {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }
    }

    /**
     * 初始化控件
     */
    private void initViews()
    {

        forwardLayout = findViewById(R.id.act_login_forward_layout);

        forwardBar = (RelativeLayout) findViewById(R.id.act_login_bar_forward);

        // The first child of each bar is used as its back button and the second as its title text,
        // so the bar layouts must keep this child order.
        backButton = forwardBar.getChildAt(0);

        errorTips = (TextView) findViewById(R.id.act_login_err_tips);

        areaCodeLabel = (TextView) findViewById(R.id.act_login_show_c_name_and_code);

        telEdit = (EditText) findViewById(R.id.act_login_edit_tel);

        verifyEdit = (EditText) findViewById(R.id.act_login_edit_verify);

        sendCodeButton = (TextView) findViewById(R.id.act_login_ob_verify_btn);

        actionButton = (TextView) findViewById(R.id.act_login_action_btn);

        switchModeButton = (TextView) findViewById(R.id.act_login_switch_mode);

        switchModeDivider = (TextView) findViewById(R.id.act_login_switch_mode_divider);
        
        otherLoginLayout = findViewById(R.id.act_login_others);

        qqButton = (ImageView) findViewById(R.id.act_login_for_qq);

        wxButton = (ImageView) findViewById(R.id.act_login_for_wx);

        sinaButton = (ImageView) findViewById(R.id.act_login_for_sina);

        telEdit.addTextChangedListener(textWatcher);

        verifyEdit.addTextChangedListener(textWatcher);

        TextView titleTextView = (TextView) forwardBar.getChildAt(1);

        // Change mode overrides login_type for the labels. Bind and forget-password also hide the
        // reward tip and bottom layout, so only quick login and unknown types show them.
        if (changeMode)
        {
            actionButton.setText("更换");
            titleTextView.setText("更换手机");
            findViewById(R.id.act_login_reward_tip).setVisibility(View.GONE);
            findViewById(R.id.act_login_bottom_layout).setVisibility(View.GONE);
        }
        else
        {
            switch (loginType)
            {
                case LOGIN_TYPE_BIND:// 绑定
                    actionButton.setText("绑定");
                    titleTextView.setText("绑定手机");
                    findViewById(R.id.act_login_reward_tip).setVisibility(View.GONE);
                    findViewById(R.id.act_login_bottom_layout).setVisibility(View.GONE);
                    break;
                case LOGIN_TYPE_QUICK:
                    actionButton.setText("登录");
                    titleTextView.setText("手机号快捷登录");
                    break;
                case LOGIN_TYPE_FORGET_PASSWORD:
                    actionButton.setText("下一步");
                    titleTextView.setText("忘记密码");
                    findViewById(R.id.act_login_reward_tip).setVisibility(View.GONE);
                    findViewById(R.id.act_login_bottom_layout).setVisibility(View.GONE);
                    break;
                default:// 登录
                    actionButton.setText("登录");
                    break;
            }
        }

        switchModeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        wxButton.setOnClickListener(this);
        sinaButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        otherLoginLayout.setOnClickListener(this);
        areaCodeLabel.setOnClickListener(this);

        /**
         * 切换成账号密码登录
         */
        sxLayout = findViewById(R.id.act_login_sx_layout);

        RelativeLayout barBefore = (RelativeLayout) findViewById(R.id.act_login_bar_after);

        ((TextView) barBefore.getChildAt(1)).setText("账号密码登录");

        accountBackButton = barBefore.getChildAt(0);

        accountEdit = (EditText) findViewById(R.id.act_login_after_usr_edit);

        pwdEdit = (EditText) findViewById(R.id.act_login_after_pwd_edit);

        accountDivider = findViewById(R.id.act_login_after_usr_divider);

        pwdDivider = findViewById(R.id.act_login_after_pwd_divider);

        submitButton = (TextView) findViewById(R.id.act_login_after_sx_submit);

        forgetPwdButton = findViewById(R.id.act_login_after_forget_pwd);

        accountBackButton.setOnClickListener(this);
        accountEdit.setOnTouchListener(this);
        pwdEdit.setOnTouchListener(this);
        submitButton.setOnClickListener(this);
        forgetPwdButton.setOnClickListener(this);

        showPwdCheck = (CheckBox) findViewById(R.id.act_login_after_is_show_pwd);

        showPwdCheck.setOnCheckedChangeListener(this);

        // A divider view here only selects which field gets focus. This gives focus and the
        // keyboard to the account field of the still hidden panel.
        focusAndShowKeyboard(accountDivider);
        
        // 沉浸式状态栏下，标题栏加上状态栏的高度
        if (AnalyticsUtil.isImmersiveEnabled())
        {
            int h = AnalyticsUtil.getStatusBarHeight(this);
            addStatusBarPadding(forwardBar, h);
            addStatusBarPadding(barBefore, h);
            SupperActivity.setBackClickRipple(backButton);
            SupperActivity.setBackClickRipple(accountBackButton);
            getWindow().setStatusBarColor(AnalyticsUtil.getStatusBarColor());
        }

        agreementCheck = (CheckBox) findViewById(R.id.id_use_and_server_cb);
        agreementCheck.setOnCheckedChangeListener(this);
        agreementCheck.setChecked(UserUtil.isAgreementChecked());

        agreementText = (TextView) findViewById(R.id.id_use_and_server_tv);
        initAgreementText();
    }

    /**
     * Makes the agreement text clickable from character index 7 to the end of the text taken from
     * the layout. A text shorter than 7 characters would make setSpan throw. LinkMovementUtil
     * supplies the movement method that passes taps to the span, and the transparent highlight
     * color hides the tap background.
     */
    private void initAgreementText()
    {
        String fullText = agreementText.getText().toString();
        SpannableStringBuilder builder = new SpannableStringBuilder(fullText);
        builder.setSpan(new AgreementClickSpan(this), 7, fullText.length(), 0);
        agreementText.setMovementMethod(LinkMovementUtil.getInstance());
        agreementText.setHighlightColor(getResources().getColor(R.color.transparent));
        agreementText.setText(builder);
    }

    /**
     * The view's layout params must be LinearLayout params, or the cast throws. Height and top
     * padding both grow by h. Example: a 48px bar with a 24px status bar becomes 72px tall, and
     * its content keeps the lower 48px.
     */
    private void addStatusBarPadding(View v, int h)
    {
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) v.getLayoutParams();
        p.height += h;
        v.setLayoutParams(p);
        v.setPadding(0, h, 0, 0);
    }

    private void triggerSwitchMode(String openPlatform)
    {
        // 第三方登录未启用，直接切换到账号密码登录
        switchModeButton.performClick();
    }

    /**
     * Platform login opens the password panel. History login fills the phone field when the saved
     * user has a phone number; otherwise it puts the trimmed user ID into the account field and
     * opens the password panel with a simulated click. A null user or one with an empty ID leaves
     * the form untouched.
     */
    private void handleIntentAction()
    {
        String action = getIntent().getAction();
        if (ACTION_PLATFORM_LOGIN.equals(action))// 第三方平台登录
        {
            String plat = getIntent().getStringExtra("plat");
            triggerSwitchMode(plat);
        }
        else if (ACTION_HISTORY_LOGIN.equals(action))// 历史账号登录
        {
            User user = (User) getIntent().getExtras().getSerializable("old_user");
            if (null != user && !StringUtil.isEmpty(user.getUserID()))
            {
                String userID = user.getUserID().trim();
                if (StringUtil.isNotEmpty(user.getTel()))
                    telEdit.setText(user.getTel());
                else
                {
                    accountEdit.setText(userID);
                    switchModeButton.performClick();
                }
            }

        }
    }

    /**
     * The divider views act only as keys. accountDivider focuses the account field, pwdDivider the
     * password field, and any other view does nothing.
     */
    private void focusAndShowKeyboard(View v)
    {
        KeyBoardManager keyBoardManager = KeyBoardManager.getInstance(this);
        if (v == accountDivider)
        {
            accountEdit.requestFocus();
            keyBoardManager.showSoftInput(accountEdit);
        }
        else if (v == pwdDivider)
        {
            pwdEdit.requestFocus();
            keyBoardManager.showSoftInput(pwdEdit);
        }
    }

    /**
     * Builds a new Location from the class name on each call. It is the sender stamped on events
     * and the reply target in the login messages sent from this screen.
     */
    public static Location getSelfLocation()
    {
        return new Location(LoginActivityNew.class.getName());
    }

    /**
     * Only EVENT_TYPE_34 is handled. Its extra map must hold uid and pwd strings that are
     * non-blank after trimming, and the untrimmed values are passed on. A missing map or values of
     * the wrong type throw inside the try, are printed, and no login starts.
     */
    @Override
    public void executeEvent(BaseEvent event)
    {
        if (event.getWhat() == SettingService.EVENT_TYPE_34)
        {
            try
            {
                String userID = (String) event.getExtra().get("uid");
                String name = (String) event.getExtra().get("pwd");
                if (userID != null && userID.trim().length() > 0 && name != null && name.trim().length() > 0)

                {
                    loginWithCredentials(userID, name);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }

    }

    /**
     * Only the relayed verification result is handled. A failure also clears the progress dialog
     * that resendSmsCode showed, while startCountDown clears it on success.
     */
    @Override
    public void executeMessage(Message msg)
    {

        // arg1 holds the SMSSDK event code and arg2 the result forwarded by the handler in
        // resendSmsCode. The code-sent event with a complete result is treated as sent; anything else
        // gives the button back for another try.
        if (msg.what == MSG_VERIFY_RESULT)

            if (msg.arg1 == SMSSDK.EVENT_GET_VERIFICATION_CODE && msg.arg2 == SMSSDK.RESULT_COMPLETE)// 验证码已发送
            {
                startCountDown();
            }
            else
            {
                dismissProgress();
                sendCodeButton.setEnabled(true);
                ToastUtil.show(this, "操作失败，稍后重试！");
            }
    }

    /**
     * Stamps this screen as the sender only when none is set, so a sender set by the caller is
     * kept, then hands the event to the application.
     */
    public void sendEvent(BaseEvent event)
    {
        if (event.getFrom() == null)
        {
            event.setFrom(getSelfLocation());
        }
        app.sendEvent(event);
    }

    /**
     * Wraps the message with this screen's location before handing it to the application. The
     * empty and delayed variants below build the message the same way and differ only in the call
     * used.
     */
    public void sendMessage(Message msg)
    {
        BaseMessage message = new BaseMessage(location, msg);
        app.sendMessage(message);
    }

    public void sendEmptyMessage(int what)
    {
        Message msg = Message.obtain();
        msg.what = what;
        BaseMessage message = new BaseMessage(location, msg);
        app.sendMessage(message);
    }

    public void sendMessageDelayed(Message msg, long delayMillis)
    {
        BaseMessage message = new BaseMessage(location, msg);
        app.sendMessageDelayed(message, delayMillis);
    }

    public void sendEmptyMessageDelayed(int what, long delayMillis)
    {
        Message msg = Message.obtain();
        msg.what = what;
        BaseMessage message = new BaseMessage(location, msg);
        app.sendMessageDelayed(message, delayMillis);
    }

    @Override
    public void finish()
    {
        super.finish();
        KeyBoardManager.getInstance(this).hideSoftInputFromView(telEdit);
    }

    /**
     * Returns true only when an area code is set and the trimmed number is non-empty; with area
     * code 86 the number must also be exactly 11 characters. Example: "1380013800" (10 characters)
     * fails with 86 but passes with any other code. Each failure writes its message to errorTips
     * and success clears it. telNumber is updated even when validation fails.
     */
    private boolean validateTel()
    {
        boolean flag = false;
        telNumber = telEdit.getText().toString().trim();
        if (StringUtil.isEmpty(areaCode))
            errorTips.setText("国家区号未选择选择");
        else if (TextUtils.isEmpty(telNumber))
            errorTips.setText("请输入手机号");
        else
        {
            if ("86".equals(areaCode) && telNumber.length() != 11)
                errorTips.setText("手机号输入不合法");
            else
            {
                errorTips.setText("");
                flag = true;
            }
        }
        return flag;
    }

    /**
     * One dispatcher for every view that registered this activity as its click listener, matched
     * by identity. The popup's list items and background use their own listeners.
     */
    @Override
    public void onClick(View v)
    {
        if (v == backButton)
            finish();
        else if (v == areaCodeLabel)
            areaPicker.show();
        else if (v == sendCodeButton)// 获取验证码
        {
            // requestVerifyCode disables the button before sending. A failure path or the end of
            // the countdown turns it back on.
            if (validateTel())
                if (NetworkUtil.isAvailable(this))
                    requestVerifyCode(telNumber, areaCode);
                else
                    ToastUtil.show(this, "网络不可用，请检测");
        }
        else if (v == actionButton)
        {
            if (validateTel())
            {
                String verifyCode = verifyEdit.getText().toString();
                if (TextUtils.isEmpty(verifyCode))
                    errorTips.setText("请输入验证码");
                else
                {
                    // In change mode the old number comes from the stored current user and goes to
                    // changeTel with the new number and code. Otherwise submitVerifyCode checks
                    // the code and onLoginResult picks the next step by login type.
                    if (changeMode)
                    {
                        User u = UserUtil.getCurrentUser();
                        if (u == null)
                            errorTips.setText("请先登录");
                        else

                            changeTel(u.getTel(), telNumber, verifyCode);
                    }
                    else
                    {
                        submitVerifyCode(verifyCode);
                        AnalyticsUtil.onEvent("Login_Mode","手机号");
                    }
                }
            }
        }
        else if (v == switchModeButton)
        {
            // The snapshot must be taken before setControlsEnabled(false) disables the send
            // button. The panel is made visible before it slides in across forwardBar's width.
            AnimationUtil.hideView(forwardLayout, null);
            sendCodeEnabledBeforePanel = sendCodeButton.isEnabled();
            setControlsEnabled(false);
            sxLayout.setVisibility(View.VISIBLE);
            AnimationUtil.slideIn(sxLayout, forwardBar.getWidth(), null);
        }
        else if (v == otherLoginLayout)
        {
            // 第三方登录入口点击不做处理
        }
        else if (v == accountBackButton)
        {
            hideAccountPanel();
        }
        else if (v == submitButton)
        {
            // Network is checked first. loginWithPassword then rejects an empty account or
            // password with a toast before any task starts.
            if (NetworkUtil.isAvailable(this))
            {
                String account = accountEdit.getText().toString();
                String pwd = pwdEdit.getText().toString();
                loginWithPassword(account, pwd);
                AnalyticsUtil.onEvent("Login_Mode","帐号密码");
            }
            else
                ToastUtil.show(this, "网络不可用，请检测");

        }
        else if (v == forgetPwdButton)
        {
            startActivity(ForgetPasswordActivity.createIntent(this));
        }
        else if (v == cancelButton)
        {
            dismissOtherLoginPopup();
        }
    }

    @Override
    public Map<Key<?>, Object> getScopedObjectMap()
    {
        return scopedObjectMap;
    }

    /**
     * Takes ACTION_DOWN on the account and password fields to move focus and show the keyboard.
     * Returning true keeps that down event from the field's own handling. Other actions and other
     * views fall through with false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            if (v == accountEdit)
            {
                focusAndShowKeyboard(accountDivider);
                return true;
            }
            else if (v == pwdEdit)
            {
                focusAndShowKeyboard(pwdDivider);
                return true;
            }
        }
        return false;
    }

    /**
     * Back without key repeat first closes the account panel if it is open. With the panel closed,
     * history-login screens finish directly; everything else gets the default back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            if (sxLayout.getVisibility() == View.VISIBLE)
            {
                hideAccountPanel();
                return true;
            }
            else
            {
                if (ACTION_HISTORY_LOGIN.equals(getIntent().getAction()))
                {
                    finish();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The form fades back while the panel slides out. The listener hides the panel and restores
     * controls only once the animation ends, so the form stays disabled during the slide.
     */
    private void hideAccountPanel()
    {
        AnimationUtil.showView(forwardLayout, null);
        AnimationUtil.slideOut(sxLayout, forwardBar.getWidth(), animatorListener);
        KeyBoardManager.getInstance(this).hideSoftInputFromView(accountEdit);
    }

    /**
     * The picker is anchored to forwardBar. A selection updates the code used for validating and
     * sending, and the label, shown as name followed by " +" and the code, for example "name +86".
     */
    private void initAreaPicker()
    {
        areaPicker = LoginAreaCodePicker.create(this, forwardBar);
        areaPicker.setOnAreaSelectListener(new LoginAreaCodePicker.AreaSelectListener()
        {
            @Override
            public void onAreaSelected(String name, String areaCode)
            {
                LoginActivityNew.this.areaCode = areaCode;
                areaCodeLabel.setText(name + " +" + areaCode);
            }
        });
    }

    /**
     * Builds a full-screen focusable popup that lists social sign-in choices, with a header row
     * and a cancel footer. The footer is cancelButton, whose click reaches onClick. A list item,
     * the cancel row or a tap on the content background each dismiss the popup. The WeChat entry
     * is listed only for the shuxiang app type.
     */
    private void initOtherLoginPopup()
    {
        View content = View.inflate(this, R.layout.layout_other_login_pop, null);

        ListView listView = (ListView) content.findViewById(R.id.pop_other_login_list);

        // header
        TextView headerView = new TextView(this);
        styleMenuItem(headerView, 18, Color.parseColor("#000000"));
        headerView.setText("第三方帐号登录");
        listView.addHeaderView(headerView);

        // footer
        cancelButton = new TextView(this);
        styleMenuItem(cancelButton, 14, Color.parseColor("#FF0000"));
        cancelButton.setText("取消");
        cancelButton.setOnClickListener(this);
        listView.addFooterView(cancelButton);

        String[] users;
        if (PathUtil.getAppType() == PathUtil.AppType.shuxiang)
            users = new String[]
                    { "新浪微博", "微信", "QQ" };
        else
            users = new String[]
                    { "新浪微博", "QQ" };

        ListAdapter adapter = new ArrayAdapter<String>(this, R.layout.item_other_login_list, users);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                dismissOtherLoginPopup();
            }
        });

        otherLoginPopup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        content.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismissOtherLoginPopup();
            }
        });
        otherLoginPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        otherLoginPopup.setAnimationStyle(R.style.PopupWindowAnimation_alpha);
    }

    /**
     * Fills the list width, centres the text and adds 10dp above and below. The text size is in
     * dp, not sp, so it does not follow the system font scale.
     */
    private void styleMenuItem(TextView view, int textSize, int color)
    {
        int padding = ScreenUtil.dip2px(this, 10.0F);
        ListView.LayoutParams params = new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, padding, 0, padding);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }

    protected PopupWindow otherLoginPopup = null;

    /**
     * Does nothing if the popup was never built or is not showing, so several dismiss paths can
     * call it freely.
     */
    protected void dismissOtherLoginPopup()
    {
        if (otherLoginPopup != null)
            if (otherLoginPopup.isShowing())
                otherLoginPopup.dismiss();
    }

    private String normalizeCode(String originCode)
    {
        return originCode.toLowerCase().replaceAll("9", "0").replaceAll("a", "1").replaceAll("b", "2").replaceAll("c", "3").replaceAll("d", "4");
    }

    private void onLoginComplete(String tel)
    {
        finishLoginFlow();
    }

    /**
     * confirmCredentials selects the result path. When false, the account name and token are
     * returned; when true, the password is stored in the account manager. Either path may open the
     * preference screen instead of finishing right away. The refresh, the cloud shelf restore
     * (SettingService) and keyboard hide below run in both cases.
     */
    private void finishLoginFlow()
    {
        if (!confirmCredentials)
            returnAccountResult(userName, password);
        else
            saveAccountAndFinish(true);
        // These run after the result path, which may already have called finish. The user center
        // is refreshed and the login event is sent with the same stored credentials through the
        // default sender.
        MainActivity.sendRefreshUserCenter();
        SettingService.sendLoginEvent(SupperApplication.getDefaultMessageSender(), userName, password);
        KeyBoardManager.getInstance(this).hideSoftInputFromView(telEdit);
    }

    /**
     * Adds the account with its password. When addAccountExplicitly returns false, for example
     * because the account already exists, the password is updated instead. The token extra is set
     * only when the requested token type equals the account type. Starting the preference screen
     * for a result leaves finishing to onActivityResult.
     */
    private void returnAccountResult(String userName, String password)
    {
        // The signed-in account is the one account of this type that the account manager keeps.
        AccountManager accountManager = SupperApplication.getAccountManager();
        for (Account old : accountManager.getAccountsByType(getAccountType()))
            if (!old.name.equals(userName)) accountManager.removeAccountExplicitly(old);
        if (!accountManager.addAccountExplicitly(new Account(userName, getAccountType()), password, null))
            accountManager.setPassword(new Account(userName, getAccountType()), password);
        final Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, userName);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, getAccountType());
        if (getAccountType().equals(authTokenType))
            intent.putExtra(AccountManager.KEY_AUTHTOKEN, password);
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(Activity.RESULT_OK, intent);
        if (!UserUtil.isPreferenceChosen())
            startActivityForResult(PreferenceChoiceActivity.createIntent(this, new Location(LoginActivityNew.class.getName())), REQUEST_PREFERENCE_CHOICE);
        else
            finish();
    }

    /**
     * Only updates the password of the account named userName. Any exception from the account
     * manager is printed and ignored. The result still reports RESULT_OK with the booleanResult
     * extra set to isSetPwd, and the preference check matches returnAccountResult.
     */
    private void saveAccountAndFinish(boolean isSetPwd)
    {
        final Account account = new Account(userName, getAccountType());
        try
        {
            SupperApplication.getAccountManager().setPassword(account, password);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        final Intent intent = new Intent();
        intent.putExtra("booleanResult", isSetPwd);
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(Activity.RESULT_OK, intent);
        if (!UserUtil.isPreferenceChosen())
            startActivityForResult(PreferenceChoiceActivity.createIntent(this, new Location(LoginActivityNew.class.getName())), REQUEST_PREFERENCE_CHOICE);
        else
            finish();
    }

    /**
     * Account type used for every AccountManager call here and for the token-type check in
     * returnAccountResult.
     */
    public static String getAccountType()
    {
        return "com.pelverix.kdsdk";
    }

    private void showBindTelDialog(Context context)
    {
        final AlertDialog alertDialog = LightAlertDialog.create(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_user_login_bind_tel, null);
        alertDialog.setView(((Activity) context).getLayoutInflater().inflate(R.layout.dialog_user_login_bind_tel, null));
        alertDialog.show();
        alertDialog.getWindow().setContentView(view);

        Button okBtn = (Button) view.findViewById(R.id.btn_dialog_bind_tel_ok);
        okBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alertDialog.dismiss();
                finishLoginFlow();
                startActivity(BindMobileActivity.createIntent(LoginActivityNew.this));
            }
        });
        Button escBtn = (Button) view.findViewById(R.id.btn_dialog_bind_tel_esc);
        escBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alertDialog.dismiss();
                finishLoginFlow();
            }
        });
    }

    /**
     * Runs the send button's cooldown label. It only changes the text, so the caller must disable
     * the button first; onFinish turns it on again. Each tick shows the whole seconds left,
     * passing the prefix and 0x80ffffff (half-transparent white) to
     * DiscussTextHelper.buildColoredText. Example: 59999 ms left gives 59999/1000 = 59, shown as
     * the prefix plus "59S". It is static, so it holds the button but not the activity.
     */
    static class CodeCountDownTimer extends CountDownTimer
    {

        private TextView button = null;

        public CodeCountDownTimer(long millisInFuture, long countDownInterval, TextView button)
        {
            super(millisInFuture, countDownInterval);
            this.button = button;
        }

        @Override
        public void onFinish()
        {
            button.setText("重新获取");
            button.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            String key = "重新获取";
            button.setText(DiscussTextHelper.buildColoredText(key + millisUntilFinished / 1000 + "S", key, 0x80ffffff));
        }
    }

    public void startActivityWithAnim(Intent intent, int inAnim, int outAnim)
    {
        startActivity(intent);
        overridePendingTransition(inAnim, outAnim);
    }

    /**
     * Set in onDestroy. From then on showProgress returns null without creating a dialog.
     */
    private boolean activityDestroyed = false;

    private AlertDialog progressDialog = null;

    /**
     * Keeps at most one dialog by dismissing any existing one first. Callers ignore the returned
     * dialog. dismissProgress nulls the field, so calling it more than once does no harm.
     */
    private AlertDialog showProgress(String message)
    {
        if (progressDialog != null)
            dismissProgress();
        if (activityDestroyed)
            return null;
        progressDialog = BaseActivity.showProgressDialog(this, message);
        return progressDialog;
    }

    private void dismissProgress()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Empty fields are rejected with a toast before a task is created. On success the entered
     * values, not fields of the returned user, become userName and password for finishLoginFlow. A
     * null user gives a toast and leaves the screen open. onFinally closes the progress dialog
     * that onPreExecute showed.
     */
    private void loginWithPassword(final String userName, final String password)
    {
        if (TextUtils.isEmpty(userName)) ToastUtil.show(this, "请输入用户名");
        else if (TextUtils.isEmpty(password)) ToastUtil.show(this, "请输入密码");
        else
            new LoginTask(this, userName, password)
            {
                @Override
                protected void onSuccess(Object o) throws Exception
                {
                    onLoginSuccess((User) o);
                }

                protected void onPreExecute() throws Exception
                {
                    showProgress("登录中...");
                };

                @Override
                protected void onLoginSuccess(User user) throws Exception
                {
                    super.onLoginSuccess(user);
                    if (user != null)
                    {
                        LoginActivityNew.this.userName = userName;
                        LoginActivityNew.this.password = password;
                        onLoginComplete(user.getTel());
                    }
                    else
                        ToastUtil.show(LoginActivityNew.this, "用户不存在，请重新登录");
                }

                protected void onException(Exception ex) throws RuntimeException
                {
                    String message = "登录失败，" + ex.getMessage();
                    ToastUtil.show(LoginActivityNew.this, message);
                };

                protected void onFinally() throws RuntimeException
                {
                    super.onFinally();
                    dismissProgress();
                };

            }.execute();
    }

    /**
     * Disables the button to block repeat requests, then picks a route by area. Codes that
     * UserUtil.isSmsSdkArea accepts go through SMSSDK, whose result arrives later in
     * executeMessage; all others go through SendVerifyCodeTask. resendSmsCode takes the area code
     * first.
     */
    private void requestVerifyCode(final String tel, final String areaCode)
    {
        sendCodeButton.setEnabled(false);
        if (UserUtil.isSmsSdkArea(areaCode))
            resendSmsCode(areaCode, tel);
        else
            sendVerifyCode(tel);
    }
    
    /**
     * Marks a login as pending for onActivityResult and stores the credentials before the task
     * starts, because onLoginComplete reads the fields. succeeded is set only when onSuccess gets
     * a non-null result.
     */
    private void loginWithCredentials(final String userID, final String name)
    {
        loginInProgress.set(true);
        userName = userID;
        password = name;
        LoginTask task = new LoginTask(this, userID, name)
        {

            private boolean succeeded = false;

            @Override
            protected void onSuccess(Object o) throws Exception
            {
                super.onSuccess(o);
                succeeded = o != null;
            }

            protected void onPreExecute() throws Exception
            {
                showProgress("登录中...");
            };

            protected void onFinally() throws RuntimeException
            {
                super.onFinally();
                dismissProgress();
                // The login flow completes and the result is returned only when the task
                // succeeded. The in-progress flag is cleared last.
                if (succeeded)
                    onLoginComplete(null);
                loginInProgress.set(false);
            };

        };
        task.execute();
    }

    /**
     * Message what-code that tags SMSSDK callbacks passed on by resendSmsCode, so executeMessage
     * can tell them apart.
     */
    private static final int MSG_VERIFY_RESULT = 133;

    /**
     * A true result starts the countdown. A false result or an exception turns the button back on
     * and writes an error to errorTips; for an exception the text is its message. onFinally closes
     * the progress dialog in every case.
     */
    private void sendVerifyCode(String tel)
    {
        SendVerifyCodeTask task = new SendVerifyCodeTask(this, tel)
        {

            @Override
            protected void onSuccess(Object t) throws Exception
            {
                handleResult((Boolean) t);
            }

            protected void onPreExecute() throws Exception
            {
                showProgress("正在获取验证码");
            };

            protected void handleResult(Boolean result) throws Exception
            {
                if (result)
                    startCountDown();
                else
                {
                    sendCodeButton.setEnabled(true);
                    errorTips.setText("验证码发送失败，稍后再试");
                }
            }

            protected void onException(Exception ex) throws RuntimeException
            {
                sendCodeButton.setEnabled(true);
                errorTips.setText(ex.getMessage());
            }

            protected void onFinally() throws RuntimeException
            {
                dismissProgress();
            }
        };
        task.execute();
    }

    /**
     * Undoes the setup: the channel and application registrations, the countdown, every SMSSDK
     * handler and the area picker. The SMSSDK and picker steps are each wrapped so a failure there
     * does not stop the rest. Then, unless the runtime class is ForgetPasswordActivity or UserUtil
     * says to skip, a live MainActivity gets EVENT_TYPE_61 addressed to the book shelf; otherwise
     * MainActivity is started on tab 1.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        ChannelManager.getInstance().unregister(rootView);
        activityDestroyed = true;
        if (app != null)
            app.unRegisterTtListener(this);
        if (countDownTimer != null)
        {
            countDownTimer.cancel();
        }
        try
        {
            SMSSDK.unregisterAllEventHandler();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            otherLoginPopup = null;
            if (areaPicker != null)
                areaPicker.release();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (!(getClass().getName().equals(ForgetPasswordActivity.class.getName())) && !UserUtil.shouldSkipMainReturn())
        {
            if (MainActivity.isAlive())
                sendEvent(new BaseEvent(new Location(BookShelfFragment.class.getName()), SettingService.EVENT_TYPE_61));
            else
                startActivity(MainActivity.createIntentForTab(this, 1));
        }
    }

    /**
     * Used while the account panel covers the form. Unlike setFormEnabled it also covers the back
     * button, but it leaves the code field and the colours alone.
     */
    private void setControlsEnabled(boolean enable)
    {
        switchModeButton.setEnabled(enable);
        backButton.setEnabled(enable);
        telEdit.setEnabled(enable);
        actionButton.setEnabled(enable);
        qqButton.setEnabled(enable);
        sinaButton.setEnabled(enable);
        wxButton.setEnabled(enable);
        sendCodeButton.setEnabled(enable);
    }

    private Drawable createRoundedBackground()
    {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(ScreenUtil.dip2px(LoginActivityNew.this, 20.0F));
        drawable.setColor(ThemeUtil.getThemeColor());
        return drawable;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    /**
     * Checks the code against areaCode, telNumber and loginType. On true, the progress dialog
     * stays up until onLoginResult closes it and picks the next step from the task's result map. A
     * false result or an exception closes the progress and shows an error.
     */
    private void submitVerifyCode(final String verifyCode)
    {
        VerifyCodeTask task = new VerifyCodeTask(this, areaCode, telNumber, verifyCode, loginType)
        {

            @Override
            protected void onSuccess(Object t) throws Exception
            {
                handleResult((Boolean) t);
            }

            @Override
            protected void onPreExecute() throws Exception
            {
                super.onPreExecute();
                showProgress("正在验证...");
            }

            protected void handleResult(Boolean result) throws Exception
            {
                super.onSuccess(result);
                if (result != null && result)
                {
                    errorTips.setText("");
                    onLoginResult(getResultMap());
                }
                else
                {
                    dismissProgress();
                    errorTips.setText("验证失败，请重新验证");
                }
            }

            @Override
            protected void onException(Exception ex) throws RuntimeException
            {
                dismissProgress();
                errorTips.setText("验证码输入有误，请重新提交");
            }
        };
        task.execute();
    }

    /**
     * Binds tel to userID. A UserTelRepeatException shows a notice dialog whose dismissal finishes
     * the dialog's context if it is an activity; other failures show a toast. On success the
     * account login is sent with a nickname, replaced by an MD5 of the user ID when empty or when
     * the user is temporary. EVENT_TYPE_33 with the bound number then goes to the task center and
     * the screen closes.
     */
    private void bindMobile(final String userID, final String tel)
    {
        BindTelVerificationCodeToBindTask task = new BindTelVerificationCodeToBindTask(this, userID, tel)
        {

            protected void onSuccess(Object t) throws Exception
            {
                handleResult((Boolean) t);
            }

            @Override
            protected void onException(Exception ex) throws RuntimeException
            {
                if (ex instanceof UserTelRepeatException)
                {
                    SupperActivity.showNoticeDialog(LoginActivityNew.this, "提示", ex.getMessage(), "确定", new ProxyOnDismissListener.DialogCloseCallBack()
                    {

                        @Override
                        public void onDismiss(Context dialogcontext, Bundle bundle)
                        {
                            if (dialogcontext instanceof Activity)
                            {
                                Activity activity = (Activity) dialogcontext;
                                activity.finish();
                            }
                        }
                    }, null);
                }
                else
                    ToastUtil.show(getContext(), "绑定手机失败，请重试!");
            }

            @Override
            protected void onPreExecute() throws Exception
            {
                super.onPreExecute();
                showProgress("正在绑定手机...");
            }

            @Override
            protected void onFinally() throws RuntimeException
            {
                super.onFinally();
                dismissProgress();
            }

            protected void handleResult(Boolean result) throws Exception
            {
                super.onSuccess(result);
                if (result)
                {
                    ToastUtil.show(getContext(), "绑定手机成功...");
                    User user = UserUtil.getCurrentUser();
                    if (user != null)
                    {
                        String nickName = getNickName();

                        if (StringUtil.isEmpty(nickName) || user.isTempUser())
                            nickName = MD5Util.toMd5_2(user.getUserID());
                        MainActivity.sendAccountLogin(BaseApplication.getDefaultMessageSender(), getSelfLocation(), getTel(), nickName);
                    }
                    BaseEvent event = new BaseEvent(getSelfLocation(), new Location(TaskCenterActivityNew.class.getName()));
                    event.setWhat(SettingService.EVENT_TYPE_33);

                    HashMap<String, String> extra = new HashMap<String, String>();
                    extra.put("bindTel", getTel());
                    event.setExtra(extra);
                    LoginActivityNew.this.sendEvent(event);

                    LoginActivityNew.this.finish();
                }
            }

        };
        task.execute();
    }

    /**
     * Removes every registered SMSSDK handler before adding the new one, so each request has a
     * single callback. The callback touches no views; it posts MSG_VERIFY_RESULT through the
     * application with the event in arg1 and the result in arg2, and executeMessage handles it.
     */
    private void resendSmsCode(final String tempCode, final String tel)
    {
        EventHandler eventHandler = new EventHandler()
        {
            @Override
            public void afterEvent(int event, int result, Object data)
            {
                Message msg = new Message();
                msg.what = MSG_VERIFY_RESULT;
                msg.arg1 = event;
                msg.arg2 = result;
                LoginActivityNew.this.sendMessage(msg);
            }
        };
        SMSSDK.unregisterAllEventHandler();
        SMSSDK.registerEventHandler(eventHandler);
        showProgress("正在重新发送...");
        SMSSDK.getVerificationCode(tempCode, tel);
    }

    /**
     * Needs a signed-in user. Without one a toast asks for login and nothing is bound.
     */
    private void bindCurrentUser()
    {
        User user = UserUtil.getCurrentUser();
        if (user == null)
            ToastUtil.show(this, "请先登录");
        else
            bindMobile(user.getUserID(), telNumber);
    }

    /**
     * Closes the progress dialog that submitVerifyCode left open. Bind mode binds telNumber to the
     * current user. Quick mode treats a null or empty result map as a new number and opens the
     * new-password screen in register mode for a result; otherwise it sends a login event with the
     * number and the map's userTick value, with this screen as sender and reply target. Any
     * unknown type shows its value in a toast.
     */
    private void onLoginResult(Map<String, String> result)
    {
        dismissProgress();
        if (loginType == LOGIN_TYPE_BIND)
        {
            bindCurrentUser();
        }

        else if (loginType == LOGIN_TYPE_QUICK)
        {
            if(result==null||result.size()<1)
            {
            	startActivityForResult(NewPwdWritActivity.createIntent(this, BindTelVerificationCodeToBindTask.Operate_Type.Register, telNumber), REQUEST_NEW_PASSWORD);
            }
            else
            {
            	MainActivity.sendLoginEvent(BaseApplication.getDefaultMessageSender(), getSelfLocation(),getSelfLocation(), telNumber, result.get("userTick"));
            }
        }
        else if (loginType == LOGIN_TYPE_FORGET_PASSWORD)
        {
            startActivityForResult(NewPwdWritActivity.createIntent(this, BindTelVerificationCodeToBindTask.Operate_Type.Set, telNumber), REQUEST_NEW_PASSWORD);
            finish();
        }
        else
        {
            ToastUtil.show(this, "验证错误，ErrorLoginType:" + loginType);
        }
    }

    /**
     * Shared success step for both sending routes. It cancels any running countdown and starts a
     * new 60-second one that ticks each second, then moves focus to the code field. finally closes
     * the progress dialog even if the timer fails to start.
     */
    private void startCountDown()
    {
        ToastUtil.show(this, "验证码已发送成功,请注意查收");
        verifyEdit.requestFocus();
        try
        {
            if (countDownTimer != null) countDownTimer.cancel();
            countDownTimer = new CodeCountDownTimer(60 * 1000, 1000, sendCodeButton);
            countDownTimer.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            dismissProgress();
        }
    }

    /**
     * 更换绑定的手机号
     * 
     * @param oldTel 当前绑定的手机号
     * @param newTel 新手机号
     * @param sms_vir 短信验证码
     */
    private void changeTel(final String oldTel, final String newTel, final String sms_vir)
    {
        ChangeTelTask task = new ChangeTelTask(this, oldTel, newTel, sms_vir)
        {

            @Override
            protected void onSuccess(Object t) throws Exception
            {
                handleResult((Boolean) t);
            }

            @Override
            protected void onPreExecute() throws Exception
            {
                super.onPreExecute();
                showProgress("正在更改...");
            }

            // The stored user's phone is set to the task's new number and saved, so later screens
            // read it without another fetch. An auto-login is also sent before the screen closes.
            protected void handleResult(Boolean result) throws Exception
            {
                super.onSuccess(result);
                ToastUtil.show(getContext(), "更改手机号成功!");
                MainActivity.sendAutoLogin(BaseApplication.getDefaultMessageSender(), getSelfLocation());

                User user = UserUtil.getCurrentUser();
                if (user != null)
                {
                    user.setTel(getNewTel());
                    UserUtil.saveUser(user);
                }

                LoginActivityNew.this.finish();
            }

            @Override
            protected void onException(Exception ex) throws RuntimeException
            {
                String message = "更改失败，" + ex.getMessage();
                errorTips.setText(message);
            }

            @Override
            protected void onFinally() throws RuntimeException
            {
                super.onFinally();
                dismissProgress();
            }

        };
        task.execute();
    }

}
